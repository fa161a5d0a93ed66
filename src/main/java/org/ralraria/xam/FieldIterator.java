/*
 * Walks field names through one native iterator handle: hasNext and next ask XAM_Native for the
 * handle's next name, and close releases it. XAMErrors rethrows each native failure as an
 * XAMException.
 */
package org.ralraria.xam;

import org.ralraria.xam.natives.XAM_Native;

/**
 * Wraps one native field iterator handle; errors are converted with that handle.
 */
public class FieldIterator implements XIterator {

	private final long mHandle;

	FieldIterator(long handle, XAMLibraryObj xamlib, XSystem xsys) {
		mHandle = handle;
	}

	public boolean hasNext() throws XAMException {
		boolean more = false;
		try {
			more = XAM_Native.XIterator_HasNext(mHandle);
		} catch (Exception e) {
			// throwConvertedException always throws, so the default false is not returned after a
			// failure.
			XAMErrors.throwConvertedException(mHandle, e);
		}
		return more;
	}

	public String next() throws XAMException {
		String name = null;
		try {
			name = XAM_Native.XIterator_Next(mHandle);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(mHandle, e);
		}
		return name;
	}

	public void close() throws XAMException {
		try {
			XAM_Native.XIterator_Close(mHandle);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(mHandle, e);
		}
	}
}
