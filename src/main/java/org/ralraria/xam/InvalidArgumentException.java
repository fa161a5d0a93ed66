package org.ralraria.xam;

/**
 * Thrown for a null or over-long argument.
 */
public class InvalidArgumentException extends XAMException {

	public InvalidArgumentException(String message, long code) {
		super(message, code);
	}
}
