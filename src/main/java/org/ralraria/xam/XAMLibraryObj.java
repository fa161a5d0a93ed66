package org.ralraria.xam;

import org.ralraria.xam.natives.XAM_Native;

/**
 * The way in: connects to XAM storage systems through the native XAM library.
 */
public class XAMLibraryObj {

	public XAMLibraryObj() {
	}

	/**
	 * Connects to the system that xri names.
	 */
	public XSystem createXSystem(String xri) throws XAMException {
		long handle = 0;
		try {
			handle = XAM_Native.XAM_Connect(xri);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(0, e);
		}
		return new XSystemImpl(handle);
	}
}
