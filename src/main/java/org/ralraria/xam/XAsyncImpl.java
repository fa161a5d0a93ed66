package org.ralraria.xam;

import org.ralraria.xam.toolkit.XAMXUID;

/**
 * Made by the native layer with the result of its operation: the XUID bytes of a commit, or the
 * handle of an opened stream.
 */
public class XAsyncImpl implements XAsync {

	private final byte[] mXUID;
	private final long mXStream;
	private XAMLibraryObj mXAMLibrary = null;
	private XSystem mXSystem = null;

	XAsyncImpl(byte[] xuid, long xstream) {
		mXUID = xuid;
		mXStream = xstream;
	}

	void setXAMLibrary(XAMLibraryObj xamlib) {
		mXAMLibrary = xamlib;
	}

	void setXSystem(XSystem xsys) {
		mXSystem = xsys;
	}

	public XUID getXUID() {
		return mXUID == null ? null : new XAMXUID(mXUID);
	}

	public XStream getXStream() {
		return mXStream == 0 ? null : new XStreamImpl(mXStream, mXAMLibrary, mXSystem);
	}
}
