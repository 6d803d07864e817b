/*
 * Tests the HTTP handler from AgentHandler.start against a local Jetty server, sending requests
 * with java.net.http and comparing "status body" strings. Helpers build tagged binary content with
 * TaggedWriter and store it as MTD_NODES rows through the metabase test helpers. The tests then
 * exercise ticket, extension-file, blob, script, report-text and run-node DSL endpoints. One
 * server and base URL serve the whole class, started before the first test and stopped after the
 * last. Tests that read the metabase call useMetabase first, and the Postgres variant is skipped
 * when that call returns false.
 */
package inform.agent.web;

import static inform.agent.db.connect.MetabaseTest.*;
import static org.junit.Assert.*;

import inform.adt.LittleEndian;
import inform.adt.taggedio.TaggedWriter;
import inform.agent.Core;
import inform.agent.db.BlobDataWriter;
import inform.agent.db.types.BlobValueId;
import inform.agent.mtd.nodes.Node;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

public class AgentHandlerTest {
	private static Server server;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port, so base has to read the port actually bound
		// from the first connector.
		server = AgentHandler.start("127.0.0.1", 0);
		base = "http://127.0.0.1:" + server.getConnectors()[0].getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/** Status, then the body. */
	static String http(String method, String path, String body) throws Exception {
		// A null body sends none, and the result is the status, a space, then the body, e.g. "404
		// Node 1 not found".
		HttpResponse<String> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + path))
				.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body)).build(),
				HttpResponse.BodyHandlers.ofString());
		return r.statusCode() + " " + r.body();
	}

	/** Tagged items: a tag, then a String (ANSI), byte[] (raw) or null (empty). */
	static byte[] tagged(Object... items) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		TaggedWriter out = new TaggedWriter(bytes);
		// Items come in tag/value pairs: an odd count overruns the array, and a tag that is not an
		// Integer fails the cast.
		for (int i = 0; i < items.length; i += 2) {
			int tag = (Integer)items[i];
			if (items[i + 1] instanceof String)
				out.putAnsi(tag, (String)items[i + 1]);
			else if (items[i + 1] == null)
				out.putEmpty(tag);
			else
				out.putRaw(tag, (byte[])items[i + 1]);
		}
		// Flushing first makes sure every item written through the writer is in the byte stream
		// before it is copied out.
		out.flush();
		return bytes.toByteArray();
	}

	static byte[] b(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/** The files App\Index.html, App\img\a.txt (old content tag) and root.txt, with old tags when asked. */
	static byte[] container(boolean old) throws Exception {
		// The two empty tag-6 items after a.txt pair with the two tag-1 folder names App and img,
		// so root.txt follows at the top level.
		byte[] files = tagged(1, "App", 2, "Index.html", 7, b("<p>index</p>"), 5, null,
				1, "img", 2, "a.txt", 3, null, 202, b("A"), 5, null, 6, null, 6, null,
				2, "root.txt", 7, b("R"), 5, null);
		byte[] ext = old ? tagged(2, null, 202, files) : tagged(4, files);
		// The executable path names index.html in lowercase while the file is stored as
		// Index.html, so finding it depends on a case-insensitive lookup.
		return old ? tagged(1, "App\\index.html", 4, null, 202, ext) : tagged(1, "App\\index.html", 7, ext);
	}

	/** A tree whose executable b.txt sits at the root. */
	static byte[] rootExe() throws Exception {
		// The executable name b.txt has no folder part, which is the case the last assert of
		// extFiles checks.
		return tagged(2, tagged(1, "b.txt", 7, tagged(4, tagged(2, "b.txt", 7, b("B"), 5, null))));
	}

	static double node(byte[] content) throws Exception {
		double id = Core.generateId();
		sql("insert into MTD_NODES values (?, ?, 'n', ?)", id, Node.TYPE_EXT_FILES, content);
		return id;
	}

	@Test
	public void ticketsOnH2() throws Exception {
		useMetabase(false);
		tickets();
	}

	@Test
	public void ticketsOnPostgres() throws Exception {
		Assume.assumeTrue("TEST_PG_URL is not set", useMetabase(true));
		tickets();
	}

	private void tickets() throws Exception {
		double id = node(tagged(2, container(false)));
		double other = node(tagged(2, container(false)));
		// substring(4) strips the three-digit status and its space, leaving only the key.
		String key = http("GET", "/ticket/" + id + "?user=7", null).substring(4);
		assertEquals(24, key.length());
		String open = "/open/" + id + "/?key=";
		assertEquals("403 The ticket is refused", http("GET", open + "wrong", null));
		assertEquals("200 <p>index</p>", http("GET", open + URLEncoder.encode(key, "UTF-8"), null));
		// Reusing a key that has already opened a page is refused, so each ticket works only once.
		assertEquals(403, code(open + URLEncoder.encode(key, "UTF-8")));
		key = http("GET", "/ticket/" + other + "?user=7", null).substring(4);
		// A ticket issued for the other node does not open this one, even though both nodes hold
		// the same content.
		assertEquals(403, code(open + URLEncoder.encode(key, "UTF-8")));
		key = http("GET", "/ticket/" + id + "?user=7", null).substring(4);
		sql("update MTD_TICKETS set CREATION_TIME=? where KEY=?", ago(61), key);
		// Backdating the ticket by 61 seconds makes it too old to open.
		assertEquals(403, code(open + URLEncoder.encode(key, "UTF-8")));
		// Every eighth ticket arms the purge of tickets older than 1800 seconds, once.
		int purges = 0;
		for (int i = 0; i < 9; i++) {
			double young = Core.generateId(), old = Core.generateId();
			sql("insert into MTD_TICKETS values (?, '', 1, 0, 0, 0, 'k', ?)", young, ago(1700));
			sql("insert into MTD_TICKETS values (?, '', 1, 0, 0, 0, 'k', ?)", old, ago(1900));
			key = http("GET", "/ticket/" + id + "?user=7", null).substring(4);
			assertEquals(200, code(open + URLEncoder.encode(key, "UTF-8")));
			assertEquals(1, countAndDelete(young));
			// The old row from the first pass is never checked, so the purge must show up in
			// exactly one of the eight checked passes; the young row, at 1700 seconds, must
			// survive every pass.
			if (i > 0)
				purges += 1 - countAndDelete(old);
		}
		assertEquals(1, purges);
	}

	static int code(String path) throws Exception {
		// The first three characters of the "status body" string are the status code.
		return Integer.parseInt(http("GET", path, null).substring(0, 3));
	}

	/** 1 when the ticket was still there. */
	static int countAndDelete(double ticketId) throws Exception {
		try (java.sql.Connection c = java.sql.DriverManager.getConnection(Core.setting("metabase.url"), Core.setting("metabase.user"), "");
				java.sql.PreparedStatement st = c.prepareStatement("delete from MTD_TICKETS where ID=?")) {
			st.setDouble(1, ticketId);
			// executeUpdate returns the number of rows deleted, so 1 means the row was still
			// there, and removing it keeps rows from piling up across passes.
			return st.executeUpdate();
		}
	}

	@Test
	public void extFiles() throws Exception {
		useMetabase(false);
		ByteArrayOutputStream deflated = new ByteArrayOutputStream();
		// Deflater(9, true) writes raw deflate data with no zlib header, which is what the tag-3
		// layout holds.
		try (DeflaterOutputStream out = new DeflaterOutputStream(deflated, new Deflater(9, true))) {
			out.write(container(false));
		}
		byte[][] layouts = {tagged(2, container(false)), tagged(3, deflated.toByteArray()),
				concat(tagged(150, null), container(false)), tagged(2, container(true))};
		for (byte[] content : layouts) {
			double id = node(content);
			// IMG/a.txt finds App's img folder without the App prefix, and the mixed case still
			// matches.
			assertEquals("200 A", http("GET", "/open/" + id + "/IMG/a.txt", null));
			assertEquals("200 <p>index</p>", http("GET", "/extfiles/" + id + "/app%5Cindex.HTML", null));
			// Emptying CONTENT does not stop the next requests, so the tree read by the earlier
			// requests is reused rather than read again.
			sql("update MTD_NODES set CONTENT=? where ID=?", new byte[0], id);
			assertEquals("200 R", http("GET", "/extfiles/" + id + "/root.txt", null));
			// The backslash path from the request comes back in the message with forward slashes.
			assertEquals("404 Файл \"App/none\" не найден", http("GET", "/extfiles/" + id + "/App/none", null));
			// Asking for a folder as if it were a file also yields 404, with a content message
			// instead of a not-found one.
			assertTrue(http("GET", "/extfiles/" + id + "/App/img", null).startsWith("404 Невозможно получить контент файла"));
		}
		// A relative path beside an executable at the root resolves from the root.
		assertEquals("200 B", http("GET", "/open/" + node(rootExe()) + "/b.txt", null));
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] r = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	@Test
	public void blobs() throws Exception {
		useMetabase(false);
		double table = Core.generateId();
		sql("create table T_BLOBS (ID double precision primary key, DATA bytea, DOC bytea)");
		sql("insert into MTD_TABLES values (?, 'T_BLOBS', 0)", table);
		// Fields 1 and 2 are DATA and DOC, and the asserts below address them through the second
		// number of the /blob URL.
		sql("insert into MTD_FIELDS values (?, 1, 'DATA', 8), (?, 2, 'DOC', 9)", table, table);
		byte[] packed = tagged(2, container(false));
		BlobDataWriter.write(null, new BlobValueId(table, 1, 1), packed);
		BlobDataWriter.write(null, new BlobValueId(table, 2, 1), packed);
		BlobDataWriter.write(null, new BlobValueId(table, 1, 2), b("plain"));
		String t = "/blob/" + (long)table;
		assertEquals("200 <p>index</p>", http("GET", t + "/1/1", null));
		// /blobfiles reads its tree from the table's packed blob, so a.txt is found under the full
		// App/img path.
		assertEquals("200 A", http("GET", "/blobfiles/" + (long)table + "/App/img/a.txt", null));
		// A node whose id is the table's keeps its own tree.
		sql("insert into MTD_NODES values (?, ?, 'n', ?)", table, Node.TYPE_EXT_FILES, rootExe());
		// /extfiles uses the node's own tree, not the table's blob, even though both share the
		// same id.
		assertEquals("200 B", http("GET", "/extfiles/" + (long)table + "/b.txt", null));
		// In the /blob URL the first number picks the record: /1/2 returns the packed bytes raw,
		// and /2/1 returns the bytes written with BlobValueId(table, 1, 2).
		assertEquals("200 " + new String(packed, StandardCharsets.UTF_8), http("GET", t + "/1/2", null));
		assertEquals("200 plain", http("GET", t + "/2/1", null));
		assertEquals("404 Запись 3 в таблице " + (long)table + " не найдена", http("GET", t + "/3/1", null));
	}

	@Test
	public void script() throws Exception {
		// The POSTed body runs as a script, and the value of its last expression becomes the
		// response body.
		assertEquals("200 web 42", http("POST", "/script", "var z = system.createZip(); z.comment = 'web'; z.comment + ' ' + 6 * 7"));
	}

	@Test
	public void reportText() throws Exception {
		useMetabase(false);
		double id = Core.generateId();
		byte[] header = LittleEndian.intArrayToBinary(new int[] {6, 10, 0, 0, 0, 0, 0}, 7);
		sql("insert into MTD_NODES values (?, ?, 'r', ?)", id, Node.TYPE_REPORT, tagged(6, header, 0xca, tagged(135, "Hi")));
		// The label's id 10 comes from the second int of the header, and its caption comes from
		// tag 135 inside tag 0xca.
		assertEquals("200 components: [\n\tMtdReport.label({\n\t\tcontrol: \"label\",\n\t\tid: 10,\n\t\tcaption: \"Hi\"\n\t})\n]",
				http("GET", "/mtd/" + id, null));
		assertEquals("404 Node 1 not found", http("GET", "/mtd/1", null));
	}

	@Test
	public void runNodeDsl() throws Exception {
		useMetabase(false);
		String id = "/mtd/" + Core.generateId(), region = "//#region %1$s\nvar parameters = [%2$s];\n//#endregion %1$s\n";
		// Only the regions run: the first line would fail.
		String dsl = "fails();\n" + String.format(region, "SERVER PARAMETERS", "{name: 'n', type: 'Integer', value: 7}")
				+ "//#region SERVER SCRIPT\nfunction run() {}\n//#endregion SERVER SCRIPT\n";
		assertEquals("200 {\n\tdatamodel: {\n\t\tparameters: {\n\t\t\tn: 7\n\t\t}\n\t}\n}", http("PUT", id, dsl));
		// The stored module keeps no datamodel (its writer leaves tag 150 empty).
		assertEquals("200 {}", http("GET", id, null));
		// A region titled in Russian is accepted in place of SERVER PARAMETERS.
		dsl = String.format(region, "Параметры расчетного модуля", "{name: 's', type: 'String', value: 'x'}");
		assertEquals("200 {\n\tdatamodel: {\n\t\tparameters: {\n\t\t\ts: \"x\"\n\t\t}\n\t}\n}", http("PUT", id, dsl));
		assertEquals("400 DSL line 3: syntax error", http("PUT", id, "\n" + String.format(region, "SERVER PARAMETERS", ";")));
		assertEquals("400 Unknown parameter type Long", http("PUT", id, String.format(region, "SERVER PARAMETERS", "{name: 'n', type: 'Long'}")));
		String other = "/mtd/" + Core.generateId();
		// A module with no regions still saves and gives an empty object.
		assertEquals("200 {}", http("PUT", other, "var a = 1;"));
		assertEquals("200 {}", http("GET", other, null));
		double report = Core.generateId();
		sql("insert into MTD_NODES values (?, ?, 'r', null)", report, Node.TYPE_REPORT);
		// PUT is refused with 404 for a node that exists but is a report.
		assertEquals("404 Node " + (long)report + " is not a run-node module", http("PUT", "/mtd/" + (long)report, "var a = 1;"));
	}
}
