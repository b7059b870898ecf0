/*
 * Data holder for one puzzle level: the answer word, a hint, the image given both as a resource id
 * and as a name, a reward and the id of the pack it belongs to. Every field except the completion
 * flag is final. The flag is set in the constructor through setComplete and can be changed later
 * through the same setter.
 */
package ru.prilavex.common;

public class Level {
	private final int id;
	private final String theWord;
	private final String hint;
	private final int imageRecource;
	private final int reward;
	private final int levelPackId;
	private boolean isComplete;
	private final String imageResourceName;
	
	public Level(int id, String theWord, String hint, int imageRecource, String imageResourceName, int reward, int levelPackId, boolean isComplete){
		this.id = id;
		this.theWord = theWord;
		this.hint = hint;
		this.imageRecource = imageRecource;
		this.imageResourceName = imageResourceName;
		this.reward = reward;
		this.levelPackId = levelPackId;
		
		setComplete(isComplete);
	}

	public int getId() {
		return id;
	}

	public int getImageRecource() {
		return imageRecource;
	}

	public int getLevelPackId() {
		return levelPackId;
	}
	
	public String getTheWord(){
		return theWord;
	}
	
	public String getHint(){
		return hint;
	}

	public int getReward() {
		return reward;
	}

	public boolean isComplete() {
		return isComplete;
	}

	public void setComplete(boolean b) {
		this.isComplete = b;
		
	}

	public String getImageResourceName() {
		return imageResourceName;
	}
}
