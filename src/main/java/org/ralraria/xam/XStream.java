package org.ralraria.xam;

/**
 * A stream that reads or writes the value of a field, or an XSet's export.
 */
public interface XStream {

	/**
	 * Fills buffer from the start and returns the count read, -1 at the end.
	 */
	long read(byte[] buffer) throws XAMException;

	void write(byte[] buffer) throws XAMException;

	void close() throws XAMException;
}
