/*
 * Declares the JNI entry points behind the wrapper classes. XAM_Connect yields a system handle,
 * that handle yields XSet handles, and XSet handles yield iterator and stream handles, each passed
 * back as the first argument of later calls. Values cross the boundary in simple forms: XUIDs as
 * byte arrays, datetimes as strings, iterators and streams as long handles. The native library is
 * loaded once, when the class is first initialized, so it is present before any of these methods
 * runs.
 */
package org.ralraria.xam.natives;

import org.ralraria.xam.XAsync;
import org.ralraria.xam.XAsyncListener;

/**
 * The calls into the native XAM library. Handles are the native library's; a failed call throws an
 * exception whose message is the XAM error text.
 */
public class XAM_Native {

	static {
		// loadLibrary maps "xam" to the platform's file name, such as libxam.so or xam.dll; if
		// none is found, class initialization fails with UnsatisfiedLinkError and later uses of
		// the class fail with NoClassDefFoundError.
		System.loadLibrary("xam");
	}

	private XAM_Native() {
	}

	/**
	 * XAM_Connect's handle is kept by XSystemImpl and passed as system to the two calls below;
	 * createXSystem converts a failure with handle 0.
	 */
	public static native long XAM_Connect(String xri);
	public static native long XSystem_CreateXSet(long system);
	/**
	 * xuid is the raw array from XUID.toBytes; the result is a new XSet handle holding a copy of
	 * the committed XSet.
	 */
	public static native long XSystem_OpenXSet(long system, byte[] xuid);

	public static native void XAM_CreateBoolean(long xset, String name, boolean binding, boolean value);
	public static native void XAM_CreateInt(long xset, String name, boolean binding, long value);
	public static native void XAM_CreateDouble(long xset, String name, boolean binding, double value);
	/**
	 * XUID values travel as byte arrays in both directions, as the XUID interface's toBytes gives
	 * them.
	 */
	public static native void XAM_CreateXUID(long xset, String name, boolean binding, byte[] value);
	public static native void XAM_CreateString(long xset, String name, boolean binding, String value);
	/**
	 * Datetime values travel as strings; ISO8601Date converts between Calendar and that ISO 8601
	 * form with an offset.
	 */
	public static native void XAM_CreateDatetime(long xset, String name, boolean binding, String value);
	public static native void XAM_SetBoolean(long xset, String name, boolean value);
	public static native void XAM_SetInt(long xset, String name, long value);
	public static native void XAM_SetDouble(long xset, String name, double value);
	public static native void XAM_SetXUID(long xset, String name, byte[] value);
	public static native void XAM_SetString(long xset, String name, String value);
	public static native void XAM_SetDatetime(long xset, String name, String value);
	public static native boolean XAM_GetBoolean(long xset, String name);
	public static native long XAM_GetInt(long xset, String name);
	public static native double XAM_GetDouble(long xset, String name);
	public static native byte[] XAM_GetXUID(long xset, String name);
	public static native String XAM_GetString(long xset, String name);
	public static native String XAM_GetDatetime(long xset, String name);

	public static native void XAM_SetFieldAsBinding(long xset, String name);
	public static native void XAM_SetFieldAsNonbinding(long xset, String name);
	public static native String XAM_GetFieldType(long xset, String name);
	public static native long XAM_GetFieldLength(long xset, String name);
	public static native boolean XAM_GetFieldBinding(long xset, String name);
	public static native boolean XAM_GetFieldReadOnly(long xset, String name);
	public static native void XAM_DeleteField(long xset, String name);
	public static native boolean XAM_ContainsField(long xset, String name);
	/**
	 * prefix selects which names the iterator lists; FieldIterator calls the three XIterator_
	 * functions below on the returned handle and closes it through the last.
	 */
	public static native long XAM_OpenFieldIterator(long xset, String prefix);
	public static native boolean XIterator_HasNext(long iterator);
	public static native String XIterator_Next(long iterator);
	public static native void XIterator_Close(long iterator);

	public static native long XAM_CreateXStream(long xset, String name, boolean binding, String type);
	public static native long XAM_OpenXStream(long xset, String name, String intent);
	/**
	 * Returns an XAsync built on the native side, an XAsyncImpl carrying the opened stream's
	 * handle, and tells listener when the operation completes.
	 */
	public static native XAsync XAM_AsyncOpenXStream(long xset, String name, String intent, long timeout, XAsyncListener listener);
	public static native long XSet_OpenExportXStream(long xset);
	public static native long XSet_OpenImportXStream(long xset);
	/**
	 * Fills buffer from index 0 and returns the byte count, -1 at the end; XSetTest's read helper
	 * loops on this with a 3-byte buffer.
	 */
	public static native long XStream_Read(long xstream, byte[] buffer);
	public static native void XStream_Write(long xstream, byte[] buffer);
	public static native void XStream_Close(long xstream);

	/**
	 * Returns the new XUID's bytes, which XAMXUID wraps; each commit of the same XSet yields
	 * different bytes in XSetTest.
	 */
	public static native byte[] XSet_Commit(long xset);
	/**
	 * The returned XAsync carries the commit's XUID bytes, with a stream handle of 0, so
	 * getXStream gives null.
	 */
	public static native XAsync XSet_AsyncCommit(long xset, long timeout, XAsyncListener listener);
	public static native void XSet_Abandon(long xset);
	public static native void XSet_Close(long xset);

	/**
	 * The reset or overwrite flag decides whether an existing read-only value is replaced;
	 * XSetTest shows false keeping it and true replacing it.
	 */
	public static native void XSet_ApplyManagementPolicy(long xset, boolean reset, String policy);
	public static native void XSet_ApplyStoragePolicy(long xset, boolean reset, String policy);
	public static native void XSet_ApplyAccessPolicy(long xset, boolean overwrite, String policy);
	public static native void XSet_ApplyAutoDeletePolicy(long xset, boolean reset, String policy);
	public static native void XSet_SetAutoDelete(long xset, boolean clear, boolean autodelete);
	public static native boolean XSet_GetActualAutoDelete(long xset);
	public static native void XSet_ApplyShredPolicy(long xset, boolean reset, String policy);
	public static native void XSet_SetShred(long xset, boolean clear, boolean shred);
	public static native boolean XSet_GetActualShred(long xset);
	public static native void XSet_ResetManagementFields(long xset);
	public static native void XSet_ResetAccessFields(long xset);

	/**
	 * name is the retention domain name, such as "legal", which later calls use as their name
	 * argument.
	 */
	public static native void XSet_CreateRetention(long xset, boolean clear, String name);
	public static native void XSet_SetRetentionEnabledFlag(long xset, String name, boolean overwrite, boolean enable);
	public static native void XSet_ApplyRetentionEnabledPolicy(long xset, String name, boolean overwrite, String policy);
	public static native void XSet_SetRetentionDuration(long xset, String name, boolean overwrite, long duration);
	public static native void XSet_ApplyRetentionDurationPolicy(long xset, String name, boolean overwrite, String policy);
	public static native void XSet_SetRetentionStarttime(long xset, String name, boolean overwrite);
	/**
	 * With overwrite false, a second call keeps the first duration: 1 then 2 leaves 1, while
	 * overwrite true stores 2.
	 */
	public static native void XSet_SetBaseRetention(long xset, boolean overwrite, long duration);
	public static native void XSet_ApplyBaseRetentionPolicy(long xset, boolean overwrite, String policy);
	public static native long XSet_GetActualRetentionDuration(long xset, String name);
	public static native boolean XSet_GetActualRetentionEnabled(long xset, String name);

	/**
	 * Submitting needs a .xam.job.command field in the XSet, and halting needs a running job;
	 * otherwise each fails with its XAM error text.
	 */
	public static native void XSet_SubmitJob(long xset);
	public static native void XSet_HaltJob(long xset);
}
