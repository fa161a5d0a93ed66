package org.ralraria.xam;

/**
 * The base of every error the XAM binding reports; code is the XAM error code, 0 where none is given.
 */
public class XAMException extends Exception {

	private final long mCode;

	public XAMException(String message) {
		this(message, 0);
	}

	public XAMException(String message, long code) {
		super(message);
		mCode = code;
	}

	public long getCode() {
		return mCode;
	}
}
