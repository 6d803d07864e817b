/*
 * Tests script objects reached through Task.execute and its system object: writing and reading zip
 * archives over files and blob fields, running external processes, named mutexes, and the profile
 * printed to standard error. setUp points the mount root at a temporary folder, writes in.txt
 * there, and maps table 1 field 1 of the metabase to BLOBS.DATA, where row 7 holds four bytes. The
 * run helper prefixes each script with f bound to that row's blob field and returns the script's
 * last value as a string.
 */
package inform.agent.scripts;

import static inform.agent.db.connect.MetabaseTest.sql;
import static org.junit.Assert.*;

import inform.agent.Core;
import inform.agent.db.connect.MetabaseTest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Server scripts run through Task and system; blob fields are cells of table 1 field 1 of an H2 metabase. */
public class TaskTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File dir;
	/**
	 * 1200 characters, written to in.txt and compared against archive entries and process output.
	 */
	static final String TEXT = "hello ".repeat(200);
	/**
	 * Static so that the script can reach it through Packages; the mutex test creates it before
	 * starting the thread.
	 */
	public static CountDownLatch locked;

	@Before
	public void setUp() throws Exception {
		dir = tmp.getRoot();
		// Relative file names in scripts resolve under this folder, so every file a test writes is
		// found under dir.
		Core.settings.setProperty("mount.root", dir.getPath());
		Files.writeString(new File(dir, "in.txt").toPath(), TEXT);
		MetabaseTest.useMetabase(false);
		sql("create table BLOBS (ID double precision primary key, DATA bytea)");
		sql("insert into MTD_TABLES values (1, 'BLOBS', 0)");
		sql("insert into MTD_FIELDS values (1, 1, 'DATA', 8)");
		// Row 7 is the blob that f reads; rows 8 and 9 are written by the scripts.
		sql("insert into BLOBS values (7, ?)", "blob".getBytes());
	}

	static String run(String script) {
		return new Task().execute("var f = system.blobField(1, 1, 7);\n" + script);
	}

	String file(String name) throws Exception {
		return Files.readString(new File(dir, name).toPath());
	}

	static byte[] read(ZipFile zip, String name) throws Exception {
		return zip.getInputStream(zip.getEntry(name)).readAllBytes();
	}

	/**
	 * Reads one row of the table 1, field 1 blob through a new BlobField.
	 */
	byte[] blob(double row) throws Exception {
		return new BlobField(new Task(), 1, 1, row).getAsBinary().toByteArray();
	}

	@Test
	public void zipWrite() throws Exception {
		// The script writes out.zip uncompressed with a comment and tries to switch compression
		// after the first entry, keeping the error message. It then builds a second archive in
		// memory and saves it into blob row 8, and its result is that message.
		String msg = run("var z = system.createZip('out.zip'); z.comment = 'note'; z.compressed = false;\n"
				+ "z.nextEntry('a'); z.writeFromFile('in.txt'); var m;\n"
				+ "try { z.compressed = true } catch (e) { m = e.message }\n"
				+ "z.nextEntry('b'); z.writeFromBinary(f.asBinary); z.nextEntry('c'); z.writeFromBlob(f); z.close();\n"
				+ "var y = system.createZip(); y.nextEntry('d'); y.writeFromFile('in.txt'); y.saveToBlob(system.blobField(1, 1, 8)); m");
		assertTrue(msg, msg.contains("Попытка изменения метода сжатия после начала добавления файлов в архив!"));
		try (ZipFile zip = new ZipFile(new File(dir, "out.zip"))) {
			assertEquals("note", zip.getComment());
			assertEquals(TEXT, new String(read(zip, "a")));
			assertTrue(zip.getEntry("a").getCompressedSize() > TEXT.length());
			assertEquals("blob", new String(read(zip, "b")));
			assertEquals("blob", new String(read(zip, "c")));
		}
		// The in-memory archive saved to row 8 reads back as one entry d holding the text.
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(blob(8)));
		assertEquals("d", in.getNextEntry().getName());
		assertEquals(TEXT, new String(in.readAllBytes()));
	}

	@Test
	public void zipRead() throws Exception {
		// Writes src.zip, reads each entry in turn into n0 and n1, looks d/b up by name into blob
		// row 8, and extracts everything to x. It then builds an in-memory archive with the entry
		// ../up, copies that entry to row 9, and returns the message of the failed extraction.
		String msg = run("var w = system.createZip('src.zip'); w.nextEntry('a'); w.writeFromFile('in.txt');\n"
				+ "w.nextEntry('d/b'); w.writeFromBlob(f); w.close();\n"
				+ "var r = system.openZip('src.zip'), e, i = 0;\n"
				+ "while ((e = r.nextEntry()) != null) e.saveToFile('n' + i++);\n"
				+ "r.nextEntry('d/b').saveToBlob(system.blobField(1, 1, 8)); r.extractTo('x');\n"
				+ "var m = system.createZip(); m.nextEntry('../up'); m.writeFromBlob(f);\n"
				+ "var r2 = system.openZip(m.toBinary()); r2.nextEntry(); system.blobField(1, 1, 9).asBinary = r2.entry.asBinary;\n"
				+ "try { r2.extractTo('y') } catch (x) { x.message }");
		assertTrue(msg, msg.contains("Ошибка экспорта данных из архива!"));
		assertEquals(TEXT, file("n0"));
		assertEquals("blob", file("n1"));
		assertEquals(TEXT, file("x/a"));
		assertEquals("blob", file("x/d/b"));
		assertEquals("blob", new String(blob(8)));
		assertEquals("blob", new String(blob(9)));
		// After the failed extraction no file named up exists in the root.
		assertFalse(new File(dir, "up").exists());
	}

	@Test(timeout = 20000)
	public void process() throws Exception {
		// Under sh -c, x becomes $0 and the contents of in.txt, added by addFileToArgument, become
		// $1, which echo prints, while stderr and exit code 3 are collected apart. After
		// clearArguments the same object runs a second command. q is terminated at once. l writes
		// its shell pid to a file and execs sleep, and the script ends while l still runs.
		String out = run("var p = system.createProcess(); p.application = '/bin/sh'; p.addArgument('-c');\n"
				+ "p.addArgument('echo \"$1\"; echo err >&2; exit 3'); p.addArgument('x'); p.addFileToArgument('in.txt');\n"
				+ "p.run(); var r = [p.wait(5000), p.resultCode, p.consoleOutput, p.consoleError];\n"
				+ "p.clearArguments(); p.addArgument('-c'); p.addArgument('echo two'); p.run(); p.wait(5000);\n"
				+ "r.push(p.resultCode, p.consoleOutput);\n"
				+ "var q = system.createProcess(); q.application = '/bin/sh'; q.addArgument('-c'); q.addArgument('sleep 9');\n"
				+ "q.run(); q.terminate(); r.push(q.isRunning);\n"
				+ "var l = system.createProcess(); l.application = '/bin/sh'; l.addArgument('-c');\n"
				+ "l.addArgument('echo $$ > " + dir + "/pid; exec sleep 9'); l.run();\n"
				+ "while (new java.io.File('" + dir + "/pid').length() == 0) java.lang.Thread.sleep(10);\n"
				+ "r.join('|')");
		// Fields in order: wait's result, exit code, output, error output, then the second run's
		// code and output, then q.isRunning.
		assertEquals("false|3|" + TEXT + "\n|err\n|0|two\n|false", out);
		long pid = Long.parseLong(file("pid").trim());
		// Process l is gone once the script run has ended; a pid the system no longer knows also
		// counts as not alive.
		assertFalse(ProcessHandle.of(pid).map(ProcessHandle::isAlive).orElse(false));
	}

	@Test(timeout = 10000)
	public void mutex() throws Exception {
		// The latch makes the main thread start timing only after the first script run holds m2.
		locked = new CountDownLatch(1);
		Thread first = new Thread(() -> run("var m1 = system.lockMutex('k'); m1.close(); var m2 = system.lockMutex('k'); m1.close();\n"
				+ "Packages.inform.agent.scripts.TaskTest.locked.countDown(); java.lang.Thread.sleep(300)"));
		first.start();
		locked.await();
		long start = System.nanoTime();
		// m2 is still held after m1's second close: the lock comes with the end of the first task.
		assertEquals("k", run("system.lockMutex('k').name"));
		// The second run gets lock k, returned as its name, only after waiting out most of the
		// first run's 300 ms sleep.
		assertTrue(System.nanoTime() - start > 200_000_000L);
		first.join();
	}

	@Test
	public void profile() throws Exception {
		// Standard error is swapped for a buffer so the printed profile can be checked, and it is
		// put back even if the script fails.
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		try {
			run("f.asBinary = f.asBinary");
		} finally {
			System.setErr(err);
		}
		// A read (select, one row) and a write (update); the record count is the rows read.
		assertTrue(log.toString(), log.toString().contains("request count: 2\n          record count:  1\n          access count:  1"));
	}
}
