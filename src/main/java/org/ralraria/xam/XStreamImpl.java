package org.ralraria.xam;

import org.ralraria.xam.natives.XAM_Native;

/**
 * Wraps one native XStream handle. A stream needs neither the library nor the system, so either
 * may be null; errors are converted with the stream's own handle.
 */
public class XStreamImpl implements XStream {

	private final long mHandle;

	XStreamImpl(long handle, XAMLibraryObj xamlib, XSystem xsys) {
		mHandle = handle;
	}

	public long read(byte[] buffer) throws XAMException {
		long count = -1;
		try {
			count = XAM_Native.XStream_Read(mHandle, buffer);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(mHandle, e);
		}
		return count;
	}

	public void write(byte[] buffer) throws XAMException {
		try {
			XAM_Native.XStream_Write(mHandle, buffer);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(mHandle, e);
		}
	}

	public void close() throws XAMException {
		try {
			XAM_Native.XStream_Close(mHandle);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(mHandle, e);
		}
	}
}
