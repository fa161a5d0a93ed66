/*
 * Connects to a local XAM system and builds an XSet with string, long and datetime properties and
 * a text stream field. It closes the write stream, commits, then opens the committed copy by the
 * returned XUID and prints each value back.
 */
import java.util.Calendar;

import org.ralraria.xam.XAMLibraryObj;
import org.ralraria.xam.XSet;
import org.ralraria.xam.XStream;
import org.ralraria.xam.XSystem;
import org.ralraria.xam.XUID;

/**
 * Connects, writes an XSet with a few properties and a stream, commits it, reopens it by its XUID
 * and prints what it reads.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		XSystem system = new XAMLibraryObj().createXSystem("snia-xam://localhost");
		XSet xset = system.createXSet();
		xset.createProperty("com.example.title", true, "Quarterly report");
		xset.createProperty("com.example.pages", false, 42L);
		xset.createProperty("com.example.written", false, Calendar.getInstance());
		XStream out = xset.createXStream("com.example.body", true, "text/plain");
		out.write("Sales went up.".getBytes("UTF-8"));
		out.close();
		XUID xuid = xset.commit();
		xset.close();

		XSet copy = system.openXSet(xuid);
		System.out.println("title:   " + copy.getString("com.example.title"));
		System.out.println("pages:   " + copy.getLong("com.example.pages"));
		System.out.println("written: " + copy.getDateTime("com.example.written").getTime());
		XStream in = copy.openXStream("com.example.body", "read");
		// The buffer is sized by getFieldLength, which for a stream field gives the bytes written:
		// 14 for "Sales went up." in UTF-8.
		byte[] buffer = new byte[(int) copy.getFieldLength("com.example.body")];
		in.read(buffer);
		in.close();
		System.out.println("body:    " + new String(buffer, "UTF-8"));
		copy.close();
	}
}
