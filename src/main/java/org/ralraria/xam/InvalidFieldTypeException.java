package org.ralraria.xam;

/**
 * Thrown for a value that does not fit the field's type.
 */
public class InvalidFieldTypeException extends XAMException {

	public InvalidFieldTypeException(String message, long code) {
		super(message, code);
	}
}
