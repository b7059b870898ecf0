/*
 * Immutable holder of a friend's string id, display name and image URL, all set once in the
 * constructor and read back through getters.
 */
package ru.prilavex.common;

public class Friend {
	private final String vkId;
	private final String name;
	private final String imageUrl;
	public Friend(String id, String name, String imageUrl) {
		this.vkId = id;
		this.name = name;
		this.imageUrl = imageUrl;
	}
	public String getId() {
		return vkId;
	}
	public String getName() {
		return name;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	
}
