package org.ralraria.xam;

/**
 * Thrown for a null or over-long field name.
 */
public class InvalidFieldNameException extends XAMException {

	public InvalidFieldNameException(String message, long code) {
		super(message, code);
	}
}
