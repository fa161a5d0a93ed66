package org.ralraria.xam;

/**
 * A connection to a XAM storage system, which creates XSets and opens committed ones.
 */
public interface XSystem {

	XSet createXSet() throws XAMException;

	XSet openXSet(XUID xuid) throws XAMException;
}
