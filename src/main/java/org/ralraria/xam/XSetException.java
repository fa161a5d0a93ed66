package org.ralraria.xam;

/**
 * Thrown when an XSet is used after it was closed.
 */
public class XSetException extends XAMException {

	public XSetException(String message) {
		super(message);
	}
}
