/*
 * Runs the XSet binding against a real native XAM system, with a new connection and an empty XSet
 * made before each test, so no test sees another's fields. The helpers check an XAMException's
 * exact message, drain a stream in small chunks and write a string then close. The tests cover
 * typed properties, metadata, iteration, streams, commit and abandon, close, export and import,
 * async calls, argument checks, native error messages, policies, retention, jobs and the overwrite
 * flag.
 */
package org.ralraria.xam;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.ralraria.xam.toolkit.XAMXUID;
import org.ralraria.xam.util.ISO8601Date;

public class XSetTest {

	XSystem system;
	XSet xset;

	@Before
	public void connect() throws XAMException {
		system = new XAMLibraryObj().createXSystem("snia-xam://localhost");
		xset = system.createXSet();
	}

	/**
	 * Passes only if call throws an XAMException or subclass whose message equals message exactly;
	 * assertThrows hands back the thrown exception so its message can be compared.
	 */
	static void fails(String message, ThrowingRunnable call) {
		assertEquals(message, assertThrows(XAMException.class, call).getMessage());
	}

	static byte[] read(XStream stream) throws XAMException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 3-byte chunk forces several reads: "first text" (10 bytes) comes in reads of 3, 3, 3
		// and 1 before -1 ends the loop.
		byte[] chunk = new byte[3];
		for (long n; (n = stream.read(chunk)) >= 0;) {
			// Only the first n bytes are new; the rest of chunk still holds bytes from the
			// previous read.
			out.write(chunk, 0, (int) n);
		}
		// The stream is closed here, so callers pass a freshly opened stream and do not use it
		// again.
		stream.close();
		return out.toByteArray();
	}

	static void write(XStream stream, String text) throws XAMException {
		// getBytes uses the platform charset; the tests write ASCII text, so the byte count equals
		// the character count.
		stream.write(text.getBytes());
		stream.close();
	}

	@Test
	public void typedPropertiesAreCreatedSetAndRead() throws XAMException {
		// The calendar has a +02:00 zone so the datetime round trip crosses a non-zero offset; the
		// check compares milliseconds, so the zone of the returned Calendar does not matter.
		Calendar when = new GregorianCalendar(TimeZone.getTimeZone("GMT+02:00"));
		when.setTimeInMillis(1765880130250L);
		XUID id = new XAMXUID(new byte[] { 1, 2, 3 });
		xset.createProperty("b", true, false);
		xset.createProperty("i", false, 5L);
		xset.createProperty("d", false, 1.5);
		xset.createProperty("s", false, "one");
		xset.createProperty("t", false, when);
		xset.createProperty("x", false, id);
		xset.setProperty("b", true);
		xset.setProperty("i", -7L);
		xset.setProperty("d", 2.25);
		xset.setProperty("s", "two");
		// Moving the calendar a day after t was created checks that setProperty replaces the
		// stored datetime.
		when.add(Calendar.DAY_OF_MONTH, 1);
		xset.setProperty("t", when);
		xset.setProperty("x", new XAMXUID(new byte[] { 9 }));
		assertTrue(xset.getBoolean("b"));
		assertEquals(-7L, xset.getLong("i"));
		// A delta of 0 demands an exact match, which works because 2.25 is exactly representable
		// as a double.
		assertEquals(2.25, xset.getDouble("d"), 0);
		assertEquals("two", xset.getString("s"));
		assertEquals(when.getTimeInMillis(), xset.getDateTime("t").getTimeInMillis());
		assertArrayEquals(new byte[] { 9 }, xset.getXUID("x").toBytes());
	}

	@Test
	public void fieldMetadataDescribesEachField() throws XAMException {
		xset.createProperty("s", true, "four");
		xset.createProperty("i", false, 1L);
		write(xset.createXStream("body", false, "text/plain"), "hello");
		assertEquals("xam_string", xset.getFieldType("s"));
		assertEquals("xam_int", xset.getFieldType("i"));
		assertEquals("text/plain", xset.getFieldType("body"));
		assertEquals(4, xset.getFieldLength("s"));
		assertEquals(5, xset.getFieldLength("body"));
		assertTrue(xset.getFieldBinding("s"));
		// Swapping both flags checks that each call changes only its own field.
		xset.setFieldAsNonbinding("s");
		xset.setFieldAsBinding("i");
		assertFalse(xset.getFieldBinding("s"));
		assertTrue(xset.getFieldBinding("i"));
		assertFalse(xset.getFieldReadOnly("s"));
	}

	@Test
	public void fieldsAreFoundAndDeleted() throws XAMException {
		xset.createProperty("a", false, 1L);
		assertTrue(xset.containsField("a"));
		xset.deleteField("a");
		assertFalse(xset.containsField("a"));
		// A second delete of the same name fails rather than doing nothing.
		fails("xam/field not found.", () -> xset.deleteField("a"));
	}

	@Test
	public void fieldIteratorListsThePrefixInOrderAsOpened() throws XAMException {
		for (String name : new String[] { "app.b", "other", "app.a" }) {
			xset.createProperty(name, false, 0L);
		}
		XIterator names = xset.openFieldIterator("app.");
		// app.c is created after the iterator opens, so it must not appear; "other" lacks the
		// prefix, leaving app.b then app.a in creation order.
		xset.createProperty("app.c", false, 0L);
		List<String> seen = new ArrayList<>();
		while (names.hasNext()) {
			seen.add(names.next());
		}
		assertEquals(Arrays.asList("app.b", "app.a"), seen);
		// Past the last name, next throws instead of returning null.
		fails("xam/no more fields.", names::next);
		names.close();
	}

	@Test
	public void streamsWriteAndReadFieldValues() throws XAMException {
		write(xset.createXStream("body", true, "text/plain"), "first text");
		assertEquals("first text", new String(read(xset.openXStream("body", "read"))));
		// Write intent replaces the whole value: "new" reads back alone, not "newst text".
		write(xset.openXStream("body", "write"), "new");
		assertEquals("new", new String(read(xset.openXStream("body", "read"))));
	}

	@Test
	public void commitKeepsACopyThatOpensByItsXUID() throws XAMException {
		xset.createProperty("s", false, "kept");
		XUID first = xset.commit();
		xset.setProperty("s", "later");
		XUID second = xset.commit();
		assertFalse(Arrays.equals(first.toBytes(), second.toBytes()));
		// Each XUID opens its own snapshot, so the first still reads "kept" after the later
		// change.
		assertEquals("kept", system.openXSet(first).getString("s"));
		assertEquals("later", system.openXSet(second).getString("s"));
	}

	@Test
	public void abandonDropsChangesSinceTheLastCommit() throws XAMException {
		xset.createProperty("s", false, "kept");
		XSet copy = system.openXSet(xset.commit());
		xset.setProperty("s", "changed");
		xset.createProperty("new", false, 1L);
		xset.abandon();
		assertEquals("kept", xset.getString("s"));
		assertFalse(xset.containsField("new"));
		// Abandon on an opened copy restores the state it was opened with, so the deleted s comes
		// back.
		copy.deleteField("s");
		copy.abandon();
		assertEquals("kept", copy.getString("s"));
	}

	@Test
	public void closeReleasesTheXSet() throws XAMException {
		xset.close();
		// After close, getString and a second close throw XSetException, while containsField
		// reports the native "xam/invalid handle." message.
		assertThrows(XSetException.class, () -> xset.getString("s"));
		assertThrows(XSetException.class, xset::close);
		fails("xam/invalid handle.", () -> xset.containsField("s"));
	}

	@Test
	public void exportedFieldsImportIntoAnotherXSet() throws XAMException {
		xset.createProperty("s", true, "text");
		xset.createProperty("i", false, 3L);
		// s is binding here, and the other XSet's s is non-binding, so the import must replace the
		// value and the binding and also add i.
		byte[] export = read(xset.openExportXStream());
		XSet other = system.createXSet();
		other.createProperty("s", false, "old");
		XStream in = other.openImportXStream();
		in.write(export);
		in.close();
		assertEquals("text", other.getString("s"));
		assertTrue(other.getFieldBinding("s"));
		assertEquals(3L, other.getLong("i"));
		XStream bad = other.openImportXStream();
		bad.write("not an export".getBytes());
		// Invalid import bytes are accepted by write and rejected only when the stream is closed.
		fails("xam/invalid import.", bad::close);
	}

	@Test
	public void asyncCallsCompleteAndTellTheListener() throws XAMException {
		xset.createProperty("s", false, "async");
		List<XAsync> told = new ArrayList<>();
		// told::add is the listener; the final check wants exactly one entry, the commit's XAsync,
		// since asyncOpenXStream gets a null listener.
		XAsync commit = xset.asyncCommit(1000, told::add);
		assertEquals("async", system.openXSet(commit.getXUID()).getString("s"));
		write(xset.createXStream("body", false, "text/plain"), "streamed");
		XAsync open = xset.asyncOpenXStream("body", "read", 1000, null);
		assertEquals("streamed", new String(read(open.getXStream())));
		assertEquals(Arrays.asList(commit), told);
	}

	@Test
	public void xsetChecksArgumentsBeforeTheNativeCall() throws XAMException {
		// 513 characters is one over the longest accepted: a 512-character value is created below,
		// while 513 fails for names, values, policies and retention names.
		String longText = "x".repeat(513);
		assertThrows(InvalidFieldNameException.class, () -> xset.getString(null));
		assertThrows(InvalidFieldNameException.class, () -> xset.getString(longText));
		assertThrows(InvalidArgumentException.class, () -> xset.createProperty("s", false, (String) null));
		assertThrows(InvalidArgumentException.class, () -> xset.createProperty("s", false, longText));
		assertThrows(InvalidArgumentException.class, () -> xset.createProperty("x", false, (XUID) null));
		assertThrows(InvalidArgumentException.class, () -> xset.openXStream("s", null));
		xset.createProperty("s", false, "x".repeat(512));
		// Too long a value for an existing string field gives InvalidFieldTypeException, not
		// InvalidArgumentException.
		assertThrows(InvalidFieldTypeException.class, () -> xset.setProperty("s", longText));
		assertThrows(PolicyNameException.class, () -> xset.applyManagementPolicy(true, null));
		assertThrows(PolicyNameException.class, () -> xset.applyStoragePolicy(true, longText));
		assertThrows(InvalidArgumentException.class, () -> xset.createRetention(true, longText));
		xset.close();
		// On a closed XSet, createProperty with a null Calendar reports XSetException, while
		// setProperty reports InvalidArgumentException for the null value.
		assertThrows(XSetException.class, () -> xset.createProperty("t", false, (Calendar) null));
		assertThrows(InvalidArgumentException.class, () -> xset.setProperty("t", (Calendar) null));
		// A day/month string without an offset is rejected by ISO8601Date's parser.
		assertThrows(Exception.class, () -> ISO8601Date.toCalendar("16/12/2026 10:15"));
	}

	@Test
	public void standInRefusesWhatTheFieldsDoNotAllow() throws XAMException {
		xset.createProperty("s", false, "text");
		write(xset.createXStream("body", false, "text/plain"), "x");
		fails("xam/field exists.", () -> xset.createProperty("s", false, 1L));
		fails("xam/field not found.", () -> xset.setProperty("missing", 1L));
		fails("xam/field not found.", () -> xset.getLong("missing"));
		fails("xam/invalid field type.", () -> xset.setProperty("s", 1L));
		fails("xam/invalid field type.", () -> xset.getLong("s"));
		fails("xam/invalid intent.", () -> xset.openXStream("body", "append"));
		// Each intent permits only its own direction: reading a "write" stream and writing a
		// "read" stream both fail.
		fails("xam/invalid intent.", () -> xset.openXStream("body", "write").read(new byte[1]));
		fails("xam/invalid intent.", () -> xset.openXStream("body", "read").write(new byte[1]));
		fails("xam/xuid not found.", () -> system.openXSet(new XAMXUID(new byte[16])));
	}

	@Test
	public void policiesAreWrittenAsReadOnlyFields() throws XAMException {
		xset.applyManagementPolicy(false, "gold");
		xset.applyStoragePolicy(false, "fast");
		xset.applyAccessPolicy(false, "open");
		// Each policy is stored as a string field under a fixed .xset. name that getString reads
		// back.
		assertEquals("gold", xset.getString(".xset.management.policy"));
		assertEquals("fast", xset.getString(".xset.storage.policy"));
		assertEquals("open", xset.getString(".xset.access.policy"));
		assertTrue(xset.getFieldReadOnly(".xset.access.policy"));
		// resetAccessFields removes only the access policy field, and the management policy stays.
		xset.resetAccessFields();
		assertFalse(xset.containsField(".xset.access.policy"));
		assertTrue(xset.containsField(".xset.management.policy"));
	}

	@Test
	public void autoDeleteAndShredAreSetAndReset() throws XAMException {
		assertFalse(xset.getActualAutoDelete());
		xset.setAutoDelete(false, true);
		xset.setShred(false, true);
		xset.applyAutoDeletePolicy(false, "soon");
		xset.applyShredPolicy(false, "wipe");
		assertTrue(xset.getActualAutoDelete());
		assertTrue(xset.getActualShred());
		assertEquals("soon", xset.getString(".xset.management.autodelete.policy"));
		assertEquals("wipe", xset.getString(".xset.management.shred.policy"));
		xset.resetManagementFields();
		assertFalse(xset.getActualShred());
		// After resetManagementFields, no field with the .xset.management. prefix remains.
		assertFalse(xset.openFieldIterator(".xset.management.").hasNext());
	}

	@Test
	public void retentionIsWrittenAndRead() throws XAMException {
		// Before any retention is created, the actual duration reads 0 rather than failing.
		assertEquals(0, xset.getActualRetentionDuration("legal"));
		xset.createRetention(false, "legal");
		xset.setRetentionEnabledFlag("legal", false, true);
		xset.applyRetentionEnabledPolicy("legal", false, "on");
		xset.setRetentionDuration("legal", false, 3600);
		xset.applyRetentionDurationPolicy("legal", false, "year");
		xset.setRetentionStarttime("legal", false);
		xset.setBaseRetention(false, 60);
		xset.applyBaseRetentionPolicy(false, "base");
		assertTrue(xset.getActualRetentionEnabled("legal"));
		assertEquals(3600, xset.getActualRetentionDuration("legal"));
		assertEquals("legal", xset.getString(".xset.retention.list.legal"));
		assertEquals("on", xset.getString(".xset.retention.legal.enabled.policy"));
		assertEquals("year", xset.getString(".xset.retention.legal.duration.policy"));
		assertEquals(60, xset.getLong(".xset.retention.base.duration"));
		assertEquals("base", xset.getString(".xset.retention.base.policy"));
		long started = xset.getDateTime(".xset.retention.legal.starttime").getTimeInMillis();
		// The start time is taken from the current clock; 5000 milliseconds allows for call delay
		// and clock skew.
		assertTrue(Math.abs(System.currentTimeMillis() - started) < 5000);
	}

	@Test
	public void jobsRunAndHalt() throws XAMException {
		// Without a .xam.job.command field, submitJob fails.
		fails("xam/no job command.", xset::submitJob);
		xset.createProperty(".xam.job.command", false, "query");
		xset.submitJob();
		assertEquals("running", xset.getString(".xam.job.status"));
		// Halting changes .xam.job.status from "running" to "halted", and a second halt fails.
		xset.haltJob();
		assertEquals("halted", xset.getString(".xam.job.status"));
		fails("xam/job not running.", xset::haltJob);
	}

	@Test
	public void flagKeepsOrReplacesAReadOnlyField() throws XAMException {
		// With overwrite false the existing read-only value is kept: 1 then 2 leaves 1, while true
		// stores 2.
		xset.setBaseRetention(false, 1);
		xset.setBaseRetention(false, 2);
		assertEquals(1, xset.getLong(".xset.retention.base.duration"));
		xset.setBaseRetention(true, 2);
		assertEquals(2, xset.getLong(".xset.retention.base.duration"));
		// A read-only field rejects both setProperty and deleteField with the same message.
		fails("xam/field is read only.", () -> xset.setProperty(".xset.retention.base.duration", 3L));
		fails("xam/field is read only.", () -> xset.deleteField(".xset.retention.base.duration"));
	}
}
