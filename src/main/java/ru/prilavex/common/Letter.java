/*
 * Base for letter tiles: a fixed numeric id plus a character that subclasses assign.
 */
package ru.prilavex.common;

public abstract class Letter {
	
	private final long id;
	protected Character letter;

	Letter(long id) {
		this.id = id;
	}

	public Character getLetter() {
		return letter;
	}

	public long getId() {
		return id;
	}

}
