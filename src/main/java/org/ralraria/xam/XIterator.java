package org.ralraria.xam;

/**
 * Walks the names of an XSet's fields.
 */
public interface XIterator {

	boolean hasNext() throws XAMException;

	String next() throws XAMException;

	void close() throws XAMException;
}
