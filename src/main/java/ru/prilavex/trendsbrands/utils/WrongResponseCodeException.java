/*
 * Checked IOException that carries only a message describing an unexpected response code.
 */
package ru.prilavex.trendsbrands.utils;

import java.io.IOException;

public class WrongResponseCodeException extends IOException {
	private static final long serialVersionUID = 1L;

	public WrongResponseCodeException(String message) {
		super(message);
	}

}
