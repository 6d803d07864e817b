package inform.agent.mtd.obj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import inform.adt.taggedio.ByteArrayOutputStream;
import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;
import inform.agent.Core;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;

import org.mozilla.javascript.Context;

/** Helpers of the model tests: tagged bytes, text, script values and a metabase in memory. */
final class Tagged {
	static final String URL = "jdbc:h2:mem:model;DB_CLOSE_DELAY=-1;NON_KEYWORDS=KEY";
	static {
		Core.settings.setProperty("metabase.url", URL);
	}

	interface Out {
		void to(TaggedWriter w) throws IOException;
	}

	static byte[] bytes(Out o) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		TaggedWriter w = new TaggedWriter(data);
		o.to(w);
		w.flush();
		return data.toByteArray();
	}

	/** A reader standing on the first item. */
	static TaggedReader on(byte[] b) {
		TaggedReader r = new TaggedReader(b);
		r.next();
		return r;
	}

	static String text(DItem p, int options) {
		StringBuilder sb = new StringBuilder();
		p.storeTextContent(options, sb, 0, false);
		return sb.toString();
	}

	static Object js(String script) {
		Context c = Context.enter();
		try {
			return c.evaluateString(c.initStandardObjects(), script, "test", 1, null);
		} finally {
			Context.exit();
		}
	}

	/**
	 * Stores p under tag 9, loads q from it (standing on the item, or over its nested stream), and
	 * checks that q writes the same bytes and text; returns the bytes.
	 */
	static byte[] roundTrip(DItem p, DItem q, boolean nested) throws IOException {
		byte[] b = bytes(w -> p.storeTaggedContentAs(9, w));
		q.loadTaggedContent(nested ? on(b).getStreamReader() : on(b));
		assertArrayEquals(b, bytes(w -> q.storeTaggedContentAs(9, w)));
		assertEquals(text(p, 0), text(q, 0));
		return b;
	}

	static void addNode(double id, int type, String name) throws Exception {
		inform.agent.mtd.MtdEngine.getNode(0);
		try (Connection c = DriverManager.getConnection(URL, "sa", "")) {
			java.sql.PreparedStatement s = c.prepareStatement("insert into MTD_NODES (ID, NODE_TYPE, NAME) values (?, ?, ?)");
			s.setDouble(1, id);
			s.setInt(2, type);
			s.setString(3, name);
			s.executeUpdate();
		}
	}
}
