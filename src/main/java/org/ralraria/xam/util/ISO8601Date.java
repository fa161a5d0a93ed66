package org.ralraria.xam.util;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Converts between Calendar and the ISO 8601 strings, such as 2026-12-16T10:15:30.250Z, that
 * xam_datetime fields hold.
 */
public class ISO8601Date {

	private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ss.SSSXXX");

	private ISO8601Date() {
	}

	/**
	 * The calendar's time in its own zone's offset.
	 */
	public static String toISO8601String(Calendar cal) {
		return OffsetDateTime.ofInstant(cal.toInstant(), cal.getTimeZone().toZoneId()).format(FORMAT);
	}

	/**
	 * Throws DateTimeParseException on a string that is not an ISO 8601 date and time with offset.
	 */
	public static Calendar toCalendar(String iso) {
		return GregorianCalendar.from(OffsetDateTime.parse(iso).toZonedDateTime());
	}
}
