package org.ralraria.xam;

/**
 * The identifier under which a committed XSet is kept.
 */
public interface XUID {

	byte[] toBytes();
}
