package org.ralraria.xam;

/**
 * Told by the native layer when an asynchronous operation completes.
 */
public interface XAsyncListener {

	void completed(XAsync xasync);
}
