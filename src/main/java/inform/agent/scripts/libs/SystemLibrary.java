/*
 * Serves as the script's system object: each zip reader or writer it opens is registered with the
 * task, which closes it when the script ends. Named mutexes live in one static key set shared by
 * every instance, so a key held by one script blocks others until closeMutex removes it.
 */
package inform.agent.scripts.libs;

import inform.agent.CancelRequestException;
import inform.agent.Core;
import inform.agent.scripts.BinaryObject;
import inform.agent.scripts.BlobField;
import inform.agent.scripts.Task;
import inform.agent.scripts.util.RunnableProcess;
import inform.agent.scripts.util.ScriptMutex;
import inform.agent.scripts.zip.ZipReader;
import inform.agent.scripts.zip.ZipWriter;
import inform.common.SmartScriptableObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.zip.ZipOutputStream;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Undefined;

/**
 * Объект system серверного скрипта.
 */

public class SystemLibrary extends SmartScriptableObject {

	public SystemLibrary(Task task) {
		this.task = task;
	}

	@Override
	public String getClassName() {
		return "SystemLibrary";
	}

	/**
	 * Открыть zip-архив из файла или из двоичного объекта.
	 */

	@FunctionTag
	public Object openZip(Object fileNameOrBinary, Object charsetName) throws IOException {
		// With no charset given the reader's default is used; an unknown name makes
		// Charset.forName throw.
		final Charset charset = isVoid(charsetName) ? ZipReader.DEFAULT_CHARSET : Charset.forName(Context.toString(charsetName));
		final ZipReader reader;
		if (fileNameOrBinary instanceof BinaryObject) {
			// The binary goes through a temporary file that the reader deletes when it is closed.
			final File file = File.createTempFile("zip", ".zip");
			try {
				Files.write(file.toPath(), ((BinaryObject)fileNameOrBinary).toByteArray());
				reader = new ZipReader(file, charset, true);
			} catch (IOException e) {
				// If writing or opening fails, the temporary file is removed here, since no reader
				// exists to delete it.
				file.delete();
				throw e;
			}
		} else {
			reader = new ZipReader(Context.toString(fileNameOrBinary), charset);
		}
		task.registerCloseable(reader::close);
		return reader;
	}

	/**
	 * Создать zip-архив в памяти или, если задано имя, в файле.
	 */

	@FunctionTag
	public Object createZip(Object fileName) throws IOException {
		// With no name the archive is built in memory; a name is resolved through the mounted file
		// system.
		final ZipWriter writer = isVoid(fileName) ? new ZipWriter()
			: new ZipWriter(new ZipOutputStream(new FileOutputStream(Core.mountFS.resolvePath(Context.toString(fileName)))));
		task.registerCloseable(writer::close);
		return writer;
	}

	@FunctionTag
	public Object createProcess() {
		return new RunnableProcess(task.getHost(), task);
	}

	/**
	 * Захватить именованный мьютекс; если он занят, ждать его освобождения.
	 */

	@FunctionTag
	public Object lockMutex(String key) {
		synchronized (lockedKeys) {
			// HashSet.add returns false while the key is held; the thread then waits and retries
			// after each notifyAll.
			while (!lockedKeys.add(key)) {
				try {
					lockedKeys.wait();
				} catch (InterruptedException e) {
					// An interrupted wait cancels the request instead of taking the lock.
					throw new CancelRequestException();
				}
			}
		}
		return new ScriptMutex(key, this);
	}

	/**
	 * Освободить именованный мьютекс.
	 */

	public void closeMutex(String key) throws IOException {
		synchronized (lockedKeys) {
			lockedKeys.remove(key);
			// notifyAll wakes every waiter, since waiters may be waiting for different keys.
			lockedKeys.notifyAll();
		}
	}

	@FunctionTag
	public Object blobField(double tableId, int fieldId, double rowId) {
		return new BlobField(task, tableId, fieldId, rowId);
	}

	private static boolean isVoid(Object value) {
		return value == null || value instanceof Undefined;
	}

	public final Task task;

	private static final HashSet<String> lockedKeys = new HashSet<>();
}
