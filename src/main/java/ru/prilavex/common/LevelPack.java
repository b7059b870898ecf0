/*
 * Data holder for a group of levels: id, name, image resource, bundle id, unlock price and an
 * unlocked flag, which is the only field that can change after construction.
 */
package ru.prilavex.common;

public class LevelPack {
	private final int id;
	private final String name;
	private final int imageRecource;
	private final int bundleId;
	private boolean isUnlocked;
	private final int unlockPrice;
	public LevelPack(int id, String name, int imageRecource, int bundleId, boolean isUnlocked, int unlockPrice){
		this.id = id;
		this.name = name;
		this.imageRecource = imageRecource;
		this.bundleId = bundleId;
		setUnlocked(isUnlocked);
		this.unlockPrice = unlockPrice;
	}
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public int getImageResource() {
		return imageRecource;
	}
	public int getBundleId() {
		return bundleId;
	}
	public boolean isUnlocked() {
		return isUnlocked;
	}
	public void setUnlocked(boolean isUnlocked) {
		this.isUnlocked = isUnlocked;
	}
	public int getUnlockPrice() {
		return unlockPrice;
	}
	/**
	 * Returns the same constant text for every pack, whatever the pack's fields hold.
	 */
	public String getLevelProgress(){
		return "level progress";
	}
}
