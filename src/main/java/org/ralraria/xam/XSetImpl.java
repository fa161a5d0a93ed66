/*
 * Wraps a native XSet handle and exposes its fields, streams, policies, retention settings and
 * commit through the XSet interface. Public operations follow one path: check string arguments for
 * null or a length over 512 characters, check that the handle is still open, call the matching
 * XAM_Native function with the handle, and pass any exception to XAMErrors. Calendar values travel
 * to and from native code as ISO 8601 strings, and XUIDs as byte arrays. Streams, iterators and
 * async results returned here wrap new native handles together with this object's library and
 * system references. Once close sets the handle to zero, every operation that checks it fails with
 * XSetException.
 */
package org.ralraria.xam;

import java.util.Calendar;

import org.ralraria.xam.natives.XAM_Native;
import org.ralraria.xam.toolkit.XAMXUID;
import org.ralraria.xam.util.ISO8601Date;

/**
 * Instances come only from the package-private constructor at the end of the class, which takes an
 * already opened native handle.
 */
public class XSetImpl implements XSet {

	/**
	 * Native XSet handle; zero marks the XSet as closed, is tested by assertClosed under the
	 * object's lock, and is set by close.
	 */
	private long mHandle = 0;
	private XAMLibraryObj mXAMLibrary = null;
	/**
	 * Owning system; its handle is fetched through a cast to XSystemImpl for nearly every error
	 * conversion, so this must be an XSystemImpl instance.
	 */
	private XSystem mXSystem = null;
	
	/**
	 * Creates a boolean field, passing binding straight to native code. The name check runs before
	 * the closed check, so a null name on a closed XSet reports InvalidFieldNameException (1010)
	 * rather than XSetException.
	 */
	public void createProperty(String fieldname, boolean binding, boolean value) throws XAMException {		
		assertOnInvalidFieldName(fieldname);
		assertClosed();
		try {
			XAM_Native.XAM_CreateBoolean(mHandle, fieldname, binding, value);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
	}

	public void createProperty(String fieldname, boolean binding, long value) throws XAMException {
		assertOnInvalidFieldName(fieldname);
		assertClosed();
		try {
			XAM_Native.XAM_CreateInt(mHandle, fieldname, binding, value);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
	}

	public void createProperty(String fieldname, boolean binding, double value) throws XAMException {
		assertOnInvalidFieldName(fieldname);
		assertClosed();
		try {
			XAM_Native.XAM_CreateDouble(mHandle, fieldname, binding, value);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
	}

	/**
	 * A null XUID is rejected with code 1003 before any native work. The XUID is serialised in its
	 * own try block, so a failure in toBytes is converted before the native create is attempted.
	 */
	public void createProperty(String fieldname, boolean binding, XUID value) throws XAMException {
		assertOnInvalidFieldName(fieldname);
		assertClosed();
		if ( value == null) {
			throw new InvalidArgumentException("xam/invalid argument.", 1003);
		}
		byte[] xuid = null;
		try {
			xuid = value.toBytes();
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
		try {
			XAM_Native.XAM_CreateXUID(mHandle, fieldname, binding, xuid);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
	}

	/**
	 * The value limit matches the field name limit of 512 characters as counted by
	 * String.length(), so a 512-character value is passed on and a 513-character one raises
	 * InvalidArgumentException.
	 */
	public void createProperty(String fieldname, boolean binding, String value) throws XAMException {
		assertOnInvalidFieldName(fieldname);
		assertClosed();
		if ( value == null) {
			throw new InvalidArgumentException("xam/invalid argument.", 1003);
		}
		if ( value.length() > 512) {
			throw new InvalidArgumentException("xam/invalid argument.", 1003);
		}
		try {
			XAM_Native.XAM_CreateString(mHandle, fieldname, binding, value);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
	}

	/**
	 * The date is formatted as an ISO 8601 string and stored through the datetime native call. The
	 * closed check runs before the null-date check here, so a null Calendar on a closed XSet
	 * yields XSetException.
	 */
	public void createProperty(String fieldname, boolean binding, Calendar value) throws XAMException {
		assertOnInvalidFieldName(fieldname);
		assertClosed();
		assertOnInvalidDate(value);
		String strvalue = null;
		try {
			strvalue = ISO8601Date.toISO8601String(value);
		} catch (Exception e) {
			// Formatting failures are converted with this XSet's own handle, not the system handle
			// used for the native call below.
			XAMErrors.throwConvertedException(mHandle, e);
		}
		try {
			XAM_Native.XAM_CreateDatetime(mHandle, fieldname, binding, strvalue);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
	}

	public void setProperty(String fieldname, boolean value)	throws XAMException {
		assertOnInvalidFieldName(fieldname);
		assertClosed();
		try {
			XAM_Native.XAM_SetBoolean(mHandle, fieldname, value);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
	}

	/**
	 * Same conversion as the Calendar createProperty, but the null-date check runs first, so a
	 * null Calendar on a closed XSet yields InvalidArgumentException here.
	 */
	public void setProperty(String fieldname, Calendar value) throws XAMException {
		assertOnInvalidFieldName(fieldname);
		assertOnInvalidDate(value);
		assertClosed();
		String strvalue = null;
		try {
			strvalue = ISO8601Date.toISO8601String(value);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(mHandle, e);
		}
		try {
			XAM_Native.XAM_SetDatetime(mHandle, fieldname, strvalue);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
	}

	public void setProperty(String fieldname, double value) throws XAMException {
		assertOnInvalidFieldName(fieldname);
		assertClosed();
		try {
			XAM_Native.XAM_SetDouble(mHandle, fieldname, value);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
	}

	public void setProperty(String fieldname, long value) throws XAMException {
		assertOnInvalidFieldName(fieldname);
		assertClosed();
		try {
			XAM_Native.XAM_SetInt(mHandle, fieldname, value);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
	}

	/**
	 * Over-long values are reported as InvalidFieldTypeException with code 1006, while null still
	 * gives InvalidArgumentException 1003; both checks run before the closed check.
	 */
	public void setProperty(String fieldname, String value) throws XAMException {
		assertOnInvalidFieldName(fieldname);
		if ( value == null) {
			throw new InvalidArgumentException("xam/invalid argument.", 1003);
		}
		if ( value.length() > 512) {
			throw new InvalidFieldTypeException("xam/invalid field type.", 1006);
		}
		assertClosed();
		try {
			XAM_Native.XAM_SetString(mHandle, fieldname, value);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
	}

	/**
	 * Unlike the XUID createProperty, toBytes runs inside the same try as the native call, so a
	 * serialisation failure and a native failure share one conversion path.
	 */
	public void setProperty(String fieldname, XUID value) throws XAMException {
		assertOnInvalidFieldName(fieldname);
		if ( value == null) {
			throw new InvalidArgumentException("xam/invalid argument.", 1003);
		}
		assertClosed();
		try {
			XAM_Native.XAM_SetXUID(mHandle, fieldname, value.toBytes());
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
	}

	/**
	 * The local starts as false and is replaced by the native result; the other typed getters
	 * below follow the same shape with 0 or null.
	 */
	public boolean getBoolean(String fieldname) throws XAMException {
		assertOnInvalidFieldName(fieldname);
		assertClosed();
		boolean value = false;
		try {
			value = XAM_Native.XAM_GetBoolean(mHandle, fieldname);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
		return value;
	}

	/**
	 * Reads the field as a string from native code, then parses it with ISO8601Date.toCalendar;
	 * the steps have separate try blocks, and parse failures are converted with this XSet's own
	 * handle.
	 */
	public Calendar getDateTime(String fieldname) throws XAMException {
		assertOnInvalidFieldName(fieldname);
		assertClosed();
		String strvalue = null;
		try {
			strvalue = XAM_Native.XAM_GetDatetime(mHandle, fieldname);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
		Calendar cal = null;
		try {
			cal = ISO8601Date.toCalendar(strvalue);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(mHandle, e);
		}
		return cal;
	}

	public double getDouble(String fieldname) throws XAMException {
		assertOnInvalidFieldName(fieldname);
		assertClosed();
		double value = 0;
		try {
			value = XAM_Native.XAM_GetDouble(mHandle, fieldname);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
		return value;
	}

	public long getLong(String fieldname) throws XAMException {
		assertOnInvalidFieldName(fieldname);
		assertClosed();
		long value = 0;
		try {
			value = XAM_Native.XAM_GetInt(mHandle, fieldname);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
		return value;
	}

	public String getString(String fieldname) throws XAMException {
		assertOnInvalidFieldName(fieldname);
		assertClosed();
		String value = null;
		try {
			value = XAM_Native.XAM_GetString(mHandle, fieldname);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
		return value;
	}

	/**
	 * The native byte array is wrapped in a new XAMXUID inside the try, so a failure while
	 * building it is converted like a native failure.
	 */
	public XUID getXUID(String fieldname) throws XAMException {
		assertOnInvalidFieldName(fieldname);
		assertClosed();
		XAMXUID xuid = null;
		try {
			xuid = new XAMXUID(XAM_Native.XAM_GetXUID(mHandle, fieldname));
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
		return xuid;
	}

	/**
	 * Filename gets the same null and 512-character checks as field names, before the closed
	 * check. The returned XStreamImpl wraps the new native stream handle and shares this XSet's
	 * library and system references.
	 */
	public XStream createXStream(String fieldname, boolean binding, String filename) throws XAMException {
		assertOnInvalidFieldName(fieldname);
		if ( filename == null) {
			throw new InvalidArgumentException("xam/invalid argument.", 1003);
		}
		if ( filename.length() > 512) {
			throw new InvalidArgumentException("xam/invalid argument.", 1003);
		}
		assertClosed();
		long handle = 0;
		try {
			handle = XAM_Native.XAM_CreateXStream(mHandle, fieldname, binding, filename);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
		return new XStreamImpl(handle, mXAMLibrary, mXSystem);
	}

	/**
	 * The intent string is checked like the filename in createXStream, and the opened stream
	 * handle is wrapped the same way.
	 */
	public XStream openXStream(String fieldname, String intent) throws XAMException {
		assertOnInvalidFieldName(fieldname);
		if ( intent == null) {
			throw new InvalidArgumentException("xam/invalid argument.", 1003);
		}
		if ( intent.length() > 512) {
			throw new InvalidArgumentException("xam/invalid argument.", 1003);
		}
		assertClosed();
		long handle = 0;
		try {
			handle = XAM_Native.XAM_OpenXStream(mHandle, fieldname, intent);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
		return new XStreamImpl(handle, mXAMLibrary, mXSystem);
	}

	public void setFieldAsBinding(String fieldname) throws XAMException {
		assertOnInvalidFieldName(fieldname);
		assertClosed();
		try {
			XAM_Native.XAM_SetFieldAsBinding(mHandle, fieldname);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
	}

	public void setFieldAsNonbinding(String fieldname) throws XAMException {
		assertOnInvalidFieldName(fieldname);
		assertClosed();
		try {
			XAM_Native.XAM_SetFieldAsNonbinding(mHandle, fieldname);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
	}

	/**
	 * The field metadata getters (type, length, binding, read-only) each query native code by name
	 * and return its result unchanged.
	 */
	public String getFieldType(String fieldname) throws XAMException {
		assertOnInvalidFieldName(fieldname);
		assertClosed();
		String fieldtype = null;
		try {
			fieldtype = XAM_Native.XAM_GetFieldType(mHandle, fieldname);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
		return fieldtype;
	}

	public long getFieldLength(String fieldname) throws XAMException {
		assertOnInvalidFieldName(fieldname);
		assertClosed();
		long fieldlength = 0;
		try {
			fieldlength = XAM_Native.XAM_GetFieldLength(mHandle, fieldname);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
		return fieldlength;
	}

	public boolean getFieldBinding(String fieldname) throws XAMException {
		assertOnInvalidFieldName(fieldname);
		assertClosed();
		boolean binding = false;
		try {
			binding = XAM_Native.XAM_GetFieldBinding(mHandle, fieldname);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
		return binding;
	}

	public boolean getFieldReadOnly(String fieldname) throws XAMException {
		assertOnInvalidFieldName(fieldname);
		assertClosed();
		boolean readonly = false;
		try {
			readonly = XAM_Native.XAM_GetFieldReadOnly(mHandle, fieldname);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
		return readonly;
	}

	public void deleteField(String fieldname) throws XAMException {
		assertOnInvalidFieldName(fieldname);
		assertClosed();
		try {
			XAM_Native.XAM_DeleteField(mHandle, fieldname);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
	}

	/**
	 * The returned FieldIterator wraps the native iterator handle; fieldname goes to native code
	 * once it passes the usual length check.
	 */
	public XIterator openFieldIterator(String fieldname) throws XAMException {
		assertOnInvalidFieldName(fieldname);
		assertClosed();
		long handle = 0;
		try {
			handle = XAM_Native.XAM_OpenFieldIterator(mHandle, fieldname);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
		return new FieldIterator(handle, mXAMLibrary, mXSystem);
	}

	/**
	 * Field existence comes from native code; errors here are converted with this XSet's own
	 * handle.
	 */
	public boolean containsField(String fieldname) throws XAMException {
		assertOnInvalidFieldName(fieldname);
		boolean contains = false;
		try {
			contains = XAM_Native.XAM_ContainsField(mHandle, fieldname);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(mHandle, e);
		}
		return contains;
	}

	/**
	 * The policy name is checked (null or over 512 characters gives PolicyNameException 1046)
	 * before the closed check, and reset goes to native code unchanged; the other policy apply
	 * methods follow this pattern.
	 */
	public void applyAutoDeletePolicy(boolean reset, String policy) throws XAMException {
		assertOnInvalidPolicyName(policy);
		assertClosed();
		try {
			XAM_Native.XSet_ApplyAutoDeletePolicy(mHandle, reset, policy);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
	}

	public void applyManagementPolicy(boolean reset, String policy)	throws XAMException {
		assertOnInvalidPolicyName(policy);
		assertClosed();
		try {
			XAM_Native.XSet_ApplyManagementPolicy(mHandle, reset, policy);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
	}

	public void applyStoragePolicy(boolean reset, String policy) throws XAMException {
		assertOnInvalidPolicyName(policy);
		assertClosed();
		try {
			XAM_Native.XSet_ApplyStoragePolicy(mHandle, reset, policy);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
	}

	/**
	 * Neither flag is checked here; both go straight to native code.
	 */
	public void setAutoDelete(boolean clear, boolean autodelete) throws XAMException {
		assertClosed();
		try {
			XAM_Native.XSet_SetAutoDelete(mHandle, clear, autodelete);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
	}

	public void resetManagementFields() throws XAMException {
		assertClosed();
		try {
			XAM_Native.XSet_ResetManagementFields(mHandle);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
	}

	public boolean getActualAutoDelete() throws XAMException {
		assertClosed();
		boolean autodelete = false;
		try {
			autodelete = XAM_Native.XSet_GetActualAutoDelete(mHandle);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
		return autodelete;
	}

	/**
	 * Export and import return stream wrappers over native handles opened on the whole XSet rather
	 * than on a named field.
	 */
	public XStream openExportXStream() throws XAMException {
		assertClosed();
		long handle = 0;
		try {
			handle = XAM_Native.XSet_OpenExportXStream(mHandle);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
		return new XStreamImpl(handle, mXAMLibrary, mXSystem);
	}

	public XStream openImportXStream() throws XAMException {
		assertClosed();
		long handle = 0;
		try {
			handle = XAM_Native.XSet_OpenImportXStream(mHandle);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
		return new XStreamImpl(handle, mXAMLibrary, mXSystem);
	}

	/**
	 * The job control calls below take only the handle, so the XSet must still be open.
	 */
	public void submitJob() throws XAMException {
		assertClosed();
		try {
			XAM_Native.XSet_SubmitJob(mHandle);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
	}

	public void haltJob() throws XAMException {
		assertClosed();
		try {
			XAM_Native.XSet_HaltJob(mHandle);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
	}

	public void abandon() throws XAMException {
		assertClosed();
		try {
			XAM_Native.XSet_Abandon(mHandle);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
	}

	/**
	 * The closed check sits inside the try, so a second close sends its XSetException through
	 * XAMErrors like any native error. Closing and zeroing happen under the same lock that
	 * assertClosed takes, so a concurrent check sees either the open handle or zero.
	 */
	public void close() throws XAMException {
		try {
			assertClosed();
			synchronized (this) {
				XAM_Native.XSet_Close(mHandle);
				// A zero handle makes later assertClosed calls fail and stops finalize from
				// closing again.
				mHandle = 0;
			}
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
	}

	/**
	 * Commits through native code and wraps the returned bytes in a new XAMXUID.
	 */
	public XUID commit() throws XAMException {
		assertClosed();
		byte [] xuid = null;
		try {
			xuid = XAM_Native.XSet_Commit(mHandle);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
		return new XAMXUID(xuid);
	}

	/**
	 * Native code returns the async object itself; it is cast to XAsyncImpl and given this XSet's
	 * library and system, so native code must return that implementation.
	 */
	public XAsync asyncCommit(long timeout, XAsyncListener listener) throws XAMException {
		assertClosed();
		XAsync xasync = null;
		try {
			xasync = XAM_Native.XSet_AsyncCommit(mHandle, timeout, listener);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
		((XAsyncImpl)xasync).setXAMLibrary(mXAMLibrary);
		((XAsyncImpl)xasync).setXSystem(mXSystem);
		return xasync;
	}

	public void resetAccessFields()	throws XAMException {
		assertClosed();
		try {
			XAM_Native.XSet_ResetAccessFields(mHandle);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
	}

	public void applyAccessPolicy(boolean overwrite, String policy) throws XAMException {
		assertOnInvalidPolicyName(policy);
		assertClosed();
		try {
			XAM_Native.XSet_ApplyAccessPolicy(mHandle, overwrite, policy);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
	}

	/**
	 * After the field name check, name, intent, timeout and listener go to native code, which
	 * returns the XAsync directly.
	 */
	public XAsync asyncOpenXStream(String fieldname, String intent, long timeout, XAsyncListener listener) throws XAMException {
		assertOnInvalidFieldName(fieldname);
		assertClosed();
		XAsync xasync = null;
		try {
			xasync = XAM_Native.XAM_AsyncOpenXStream(mHandle, fieldname, intent, timeout, listener);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
		return xasync;
	}

	public void applyShredPolicy(boolean reset, String policy) throws XAMException {
		assertOnInvalidPolicyName(policy);
		assertClosed();
		try {
			XAM_Native.XSet_ApplyShredPolicy(mHandle, reset, policy);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
	}

	public boolean getActualShred() throws XAMException {
		assertClosed();
		boolean shred = false;
		try {
			shred = XAM_Native.XSet_GetActualShred(mHandle);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
		return shred;
	}

	/**
	 * The closed check comes first here, then null and 512-character checks on the policy string,
	 * which raise InvalidArgumentException 1003 rather than PolicyNameException.
	 */
	public void createRetention(boolean clear, String policy) throws XAMException {
		assertClosed();
		if ( policy == null) {
			throw new InvalidArgumentException("xam/invalid argument.", 1003);
		}
		if ( policy.length() > 512) {
			throw new InvalidArgumentException("xam/invalid argument.", 1003);
		}
		try {
			XAM_Native.XSet_CreateRetention(mHandle, clear, policy);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
	}

	/**
	 * fieldname is not checked here; it goes straight to native code with the two flags.
	 */
	public void setRetentionEnabledFlag(String fieldname, boolean overwrite, boolean enable) throws XAMException {
		assertClosed();
		try {
			XAM_Native.XSet_SetRetentionEnabledFlag(mHandle, fieldname, overwrite, enable);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
	}

	/**
	 * Order is closed check, policy check, then fieldname checks; a null fieldname therefore gives
	 * InvalidArgumentException 1003, not the 1010 that assertOnInvalidFieldName would raise.
	 */
	public void applyRetentionEnabledPolicy(String fieldname, boolean overwrite, String policy) throws XAMException {
		assertClosed();
		assertOnInvalidPolicyName(policy);
		if ( fieldname == null) {
			throw new InvalidArgumentException("xam/invalid argument.", 1003);
		}
		if ( fieldname.length() > 512) {
			throw new InvalidArgumentException("xam/invalid argument.", 1003);
		}
		try {
			XAM_Native.XSet_ApplyRetentionEnabledPolicy(mHandle, fieldname, overwrite, policy);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
	}

	/**
	 * policy and the retention value go to native code without checks.
	 */
	public void setRetentionDuration(String policy, boolean overwrite, long retention) throws XAMException {
		assertClosed();
		try {
			XAM_Native.XSet_SetRetentionDuration(mHandle, policy, overwrite, retention);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
	}

	public void applyRetentionDurationPolicy(String fieldname, boolean overwrite, String policy) throws XAMException {
		assertClosed();
		assertOnInvalidPolicyName(policy);
		if ( fieldname == null) {
			throw new InvalidArgumentException("xam/invalid argument.", 1003);
		}
		if ( fieldname.length() > 512) {
			throw new InvalidArgumentException("xam/invalid argument.", 1003);
		}		
		try {
			XAM_Native.XSet_ApplyRetentionDurationPolicy(mHandle, fieldname, overwrite, policy);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
	}

	public void setRetentionStarttime(String fieldname, boolean overwrite) throws XAMException {
		assertClosed();
		try {
			XAM_Native.XSet_SetRetentionStarttime(mHandle, fieldname, overwrite);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
	}

	public void setBaseRetention(boolean overwrite, long baseretention) throws XAMException {
		assertClosed();
		try {
			XAM_Native.XSet_SetBaseRetention(mHandle, overwrite, baseretention);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
	}

	public void applyBaseRetentionPolicy(boolean overwrite, String policy) throws XAMException {
		assertClosed();
		assertOnInvalidPolicyName(policy);
		try {
			XAM_Native.XSet_ApplyBaseRetentionPolicy(mHandle, overwrite, policy);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
	}

	public void setShred(boolean clear, boolean shred) throws XAMException {
		assertClosed();
		try {
			XAM_Native.XSet_SetShred(mHandle, clear, shred);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
	}

	/**
	 * The retention getters take the field name without checks and return the native value as is.
	 */
	public long getActualRetentionDuration(String fieldname) throws XAMException {
		assertClosed();
		long actretdur = 0;
		try {
			actretdur = XAM_Native.XSet_GetActualRetentionDuration(mHandle, fieldname);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
		return actretdur;
	}

	public boolean getActualRetentionEnabled(String fieldname) throws XAMException {
		assertClosed();
		boolean actretenbl = false;
		try {
			actretenbl = XAM_Native.XSet_GetActualRetentionEnabled(mHandle, fieldname);
		} catch (Exception e) {
			XAMErrors.throwConvertedException(((XSystemImpl)mXSystem).getHandle(), e);
		}
		return actretenbl;
	}

	    /**
	     * Package-private accessor for other classes in this package; returns zero once the XSet
	     * is closed.
	     */
	    long getHandle() {
		return mHandle;
	}

	/**
	 * Garbage-collection cleanup: closes a still-open handle, ignores any failure, then zeroes the
	 * handle so nothing can use it again.
	 */
	protected void finalize() {
		if (mHandle != 0) {
        		try {
        			close();
        		} catch (Exception e) {
        			// ignore
        		}
        		mHandle = 0;
        	}
	}

	/**
	 * Asserts if xset is already closed.
	 * @throws XSetException 
	 */
	private void assertClosed() throws XSetException {
		// The handle is read under the object's lock, which pairs with close zeroing it under the
		// same lock.
		synchronized (this) {
        	        	if (mHandle == 0) {
        	        		throw new XSetException("xam/xset already closed.");
        	        	}
                }
	}
	
	/**
	 * Asserts if field name is not in a valid format.
	 * @throws InvalidFieldNameException
	 */
	private void assertOnInvalidFieldName(String fieldName) throws InvalidFieldNameException {
		// Null and anything over 512 characters are rejected with code 1010; an empty name passes
		// and is left to native code.
		if ( fieldName == null) {
			throw new InvalidFieldNameException("xam/invalid field name.", 1010);
		}
		if ( fieldName.length() > 512) {
			throw new InvalidFieldNameException("xam/invalid field name.", 1010);
		}
	}

	/**
	 * Only null is rejected; any non-null Calendar goes to the ISO 8601 formatter.
	 */
	private void assertOnInvalidDate(Calendar date) throws InvalidArgumentException {
		if (date == null) {
			throw new InvalidArgumentException("xam/invalid argument.", 1003);			
		}		
	}
	
	
	/**
	 * Asserts if the policy name is not in a valid format.
	 * @throws PolicyNameException
	 */
	private void assertOnInvalidPolicyName(String policyName) throws PolicyNameException {
		// Same bounds as field names, but a failing name raises PolicyNameException with code
		// 1046.
		if ( policyName == null ) {
			throw new PolicyNameException("xam/invalid policy name.", 1046);
		}
		if ( policyName.length() > 512) {
			throw new PolicyNameException("xam/invalid policy name.", 1046);
		}
	}

	    /**
	     * Package-private, so only classes in this package can wrap a native XSet handle; the
	     * caller passes an open handle and the owning system.
	     */
	    XSetImpl(long handle, XSystem xsys) {
		mHandle = handle;
		mXSystem = xsys;
	}
	    
}
