package org.ralraria.xam;

/**
 * Turns the errors of native calls into XAMExceptions.
 */
public class XAMErrors {

	private XAMErrors() {
	}

	/**
	 * Always throws: an XAMException passes through unchanged, any other exception becomes an
	 * XAMException with its message. handle names the object that the failed call was made on.
	 */
	public static void throwConvertedException(long handle, Exception e) throws XAMException {
		if (e instanceof XAMException) {
			throw (XAMException) e;
		}
		throw new XAMException(e.getMessage());
	}
}
