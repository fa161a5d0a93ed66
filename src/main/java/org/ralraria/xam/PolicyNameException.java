package org.ralraria.xam;

/**
 * Thrown for a null or over-long policy name.
 */
public class PolicyNameException extends XAMException {

	public PolicyNameException(String message, long code) {
		super(message, code);
	}
}
