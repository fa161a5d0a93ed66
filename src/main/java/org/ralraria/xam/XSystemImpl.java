package org.ralraria.xam;

import org.ralraria.xam.natives.XAM_Native;

/**
 * Wraps one native XSystem handle.
 */
public class XSystemImpl implements XSystem {

	private final long mHandle;

	XSystemImpl(long handle) {
		mHandle = handle;
	}

	public long getHandle() {
		return mHandle;
	}

	public XSet createXSet() throws XAMException {
		long handle = 0;
		try {
			handle = XAM_Native.XSystem_CreateXSet(mHandle);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(mHandle, e);
		}
		return new XSetImpl(handle, this);
	}

	/**
	 * Opens a new XSet holding a copy of the XSet that was committed under xuid.
	 */
	public XSet openXSet(XUID xuid) throws XAMException {
		long handle = 0;
		try {
			handle = XAM_Native.XSystem_OpenXSet(mHandle, xuid.toBytes());
		} catch (Exception e) {
			XAMErrors.throwConvertedException(mHandle, e);
		}
		return new XSetImpl(handle, this);
	}
}
