package ru.prilavex.common;

/**
 * A named group of level packs, as stored in the Bundles table.
 */
public class PacksBundle {
	private final int id;
	private final String name;

	public PacksBundle(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
