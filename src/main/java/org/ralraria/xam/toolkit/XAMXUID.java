package org.ralraria.xam.toolkit;

import org.ralraria.xam.XUID;

/**
 * An XUID held as the bytes that the native layer gives.
 */
public class XAMXUID implements XUID {

	private final byte[] mBytes;

	public XAMXUID(byte[] bytes) {
		mBytes = bytes.clone();
	}

	public byte[] toBytes() {
		return mBytes.clone();
	}
}
