package org.ralraria.xam;

/**
 * The result of an asynchronous XSet operation.
 */
public interface XAsync {

	/**
	 * The XUID that an asyncCommit gave.
	 */
	XUID getXUID();

	/**
	 * The stream that an asyncOpenXStream opened.
	 */
	XStream getXStream();
}
