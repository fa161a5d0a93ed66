/*
 * Declares what an XSet offers: typed properties created, set and read by name, stream fields read
 * and written through XStream, field metadata and prefix iteration, policy, retention and job
 * fields, and commit, abandon and close. commit returns the XUID that XSystem.openXSet takes to
 * open a copy, and XSetTest expects later changes not to reach an earlier commit.
 */
package org.ralraria.xam;

import java.util.Calendar;

/**
 * An XSet: a set of named, typed fields that is committed to an XSystem under an XUID.
 */
public interface XSet {

	/**
	 * XSetTest expects a taken name to fail with "xam/field exists."; binding is the flag that
	 * getFieldBinding later reports.
	 */
	void createProperty(String fieldname, boolean binding, boolean value) throws XAMException;
	void createProperty(String fieldname, boolean binding, long value) throws XAMException;
	void createProperty(String fieldname, boolean binding, double value) throws XAMException;
	void createProperty(String fieldname, boolean binding, XUID value) throws XAMException;
	void createProperty(String fieldname, boolean binding, String value) throws XAMException;
	void createProperty(String fieldname, boolean binding, Calendar value) throws XAMException;
	/**
	 * XSetTest expects a missing name to give "xam/field not found." and a value whose type
	 * differs from the field's, such as a long on a string field, to give "xam/invalid field
	 * type.".
	 */
	void setProperty(String fieldname, boolean value) throws XAMException;
	void setProperty(String fieldname, Calendar value) throws XAMException;
	void setProperty(String fieldname, double value) throws XAMException;
	void setProperty(String fieldname, long value) throws XAMException;
	void setProperty(String fieldname, String value) throws XAMException;
	void setProperty(String fieldname, XUID value) throws XAMException;
	boolean getBoolean(String fieldname) throws XAMException;
	Calendar getDateTime(String fieldname) throws XAMException;
	double getDouble(String fieldname) throws XAMException;
	long getLong(String fieldname) throws XAMException;
	String getString(String fieldname) throws XAMException;
	XUID getXUID(String fieldname) throws XAMException;
	/**
	 * The third argument becomes the field's type: "text/plain" here is what getFieldType returns
	 * for the field.
	 */
	XStream createXStream(String fieldname, boolean binding, String filename) throws XAMException;
	/**
	 * XSetTest uses the intents "read" and "write"; "append", or reading from a "write" stream,
	 * gives "xam/invalid intent.".
	 */
	XStream openXStream(String fieldname, String intent) throws XAMException;
	void setFieldAsBinding(String fieldname) throws XAMException;
	void setFieldAsNonbinding(String fieldname) throws XAMException;
	String getFieldType(String fieldname) throws XAMException;
	/**
	 * XSetTest expects a string field's length in characters ("four" gives 4) and a stream field's
	 * length in bytes written ("hello" gives 5).
	 */
	long getFieldLength(String fieldname) throws XAMException;
	boolean getFieldBinding(String fieldname) throws XAMException;
	boolean getFieldReadOnly(String fieldname) throws XAMException;
	void deleteField(String fieldname) throws XAMException;
	/**
	 * The argument is a name prefix; XSetTest expects matching names in creation order, as they
	 * stood when the iterator was opened.
	 */
	XIterator openFieldIterator(String fieldname) throws XAMException;
	boolean containsField(String fieldname) throws XAMException;
	void applyAutoDeletePolicy(boolean reset, String policy) throws XAMException;
	void applyManagementPolicy(boolean reset, String policy) throws XAMException;
	void applyStoragePolicy(boolean reset, String policy) throws XAMException;
	void setAutoDelete(boolean clear, boolean autodelete) throws XAMException;
	void resetManagementFields() throws XAMException;
	boolean getActualAutoDelete() throws XAMException;
	/**
	 * Bytes read from one XSet's export stream, written to another's import stream, replace
	 * same-named fields with their values and binding; invalid bytes are rejected when the import
	 * stream is closed.
	 */
	XStream openExportXStream() throws XAMException;
	XStream openImportXStream() throws XAMException;
	void submitJob() throws XAMException;
	void haltJob() throws XAMException;
	/**
	 * Restores the fields to their state at the last commit, or as opened for a copy from
	 * openXSet.
	 */
	void abandon() throws XAMException;
	void close() throws XAMException;
	XUID commit() throws XAMException;
	/**
	 * The listener is told with the same XAsync that is returned; asyncOpenXStream accepts a null
	 * listener in XSetTest.
	 */
	XAsync asyncCommit(long timeout, XAsyncListener listener) throws XAMException;
	void resetAccessFields() throws XAMException;
	void applyAccessPolicy(boolean overwrite, String policy) throws XAMException;
	XAsync asyncOpenXStream(String fieldname, String intent, long timeout, XAsyncListener listener) throws XAMException;
	void applyShredPolicy(boolean reset, String policy) throws XAMException;
	boolean getActualShred() throws XAMException;
	void createRetention(boolean clear, String policy) throws XAMException;
	void setRetentionEnabledFlag(String fieldname, boolean overwrite, boolean enable) throws XAMException;
	void applyRetentionEnabledPolicy(String fieldname, boolean overwrite, String policy) throws XAMException;
	void setRetentionDuration(String policy, boolean overwrite, long retention) throws XAMException;
	void applyRetentionDurationPolicy(String fieldname, boolean overwrite, String policy) throws XAMException;
	void setRetentionStarttime(String fieldname, boolean overwrite) throws XAMException;
	void setBaseRetention(boolean overwrite, long baseretention) throws XAMException;
	void applyBaseRetentionPolicy(boolean overwrite, String policy) throws XAMException;
	void setShred(boolean clear, boolean shred) throws XAMException;
	long getActualRetentionDuration(String fieldname) throws XAMException;
	boolean getActualRetentionEnabled(String fieldname) throws XAMException;
}
