/*
 * Reads a zip archive for scripts. nextEntry moves a cursor over the entries or looks one up by
 * name, and stores the result as the current entry, which the entry property returns. reset moves
 * the cursor back to the start. extractTo writes every entry under a folder. close closes the
 * archive and, if asked at construction, deletes its file.
 */
package inform.agent.scripts.zip;

import inform.adt.InformException;
import inform.adt.taggedio.TaggedWriter;
import inform.agent.Core;
import inform.common.SmartScriptableObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * Объект, предназначенный для чтения из файла zip-архива
 */

public class ZipReader extends SmartScriptableObject {
	
	public static final Charset DEFAULT_CHARSET = TaggedWriter.UTF8;

	public ZipReader(String fileName, Charset charset) throws IOException {
		// A String name is resolved through the mounted file system; the File constructors use the
		// file as given.
		this._zipFile = new ZipFile(Core.mountFS.resolvePath(fileName), charset);
		this._entryExporter = null;
		this._entryIndex = 0;
	}
	
	public ZipReader(File file, Charset charset) throws IOException {
		this._zipFile = new ZipFile(file, charset);
		this._entryExporter = null;
		this._entryIndex = 0;
	}

	/**
	 * With deleteOnClose set, close deletes the archive file after closing it.
	 */
	public ZipReader(File file, Charset charset, boolean deleteOnClose) throws IOException {
		this(file, charset);
		if (deleteOnClose) {
			_deletingOnCloseFile = file;
		}
	}

	@Override
	public String getClassName() {
		return "ZipReader";
	}
	
	@PropertyTag
	public ZipReaderEntry getentry() {
		return _entryExporter;
	}
	
	@FunctionTag
	public void close() throws IOException {
		_zipFile.close();
		if (_deletingOnCloseFile != null && _deletingOnCloseFile.exists()) {
			_deletingOnCloseFile.delete();
		}
	}

	/**
	 * Rhino calls this static form with the reader as thisObj. A String first argument looks up
	 * that entry by name and leaves the cursor where it is. Otherwise the entry at _entryIndex is
	 * taken and the cursor moves on, and null marks the end of the entries.
	 */
	@FunctionTag
	public static Object nextEntry(Context cx, Scriptable thisObj, Object[] args, Function funObj) throws IOException {
		ZipReader reader = (ZipReader)thisObj;
		ZipEntry entry = null;
		if (args.length > 0 && args[0] instanceof String) {
			entry = reader._zipFile.getEntry((String)args[0]);
		} else {
			// Enumeration starts from the first entry on each call: with _entryIndex 2, idx runs
			// through 0, 1 and 2, and the last element read, the third entry, is kept. Once the
			// cursor reaches the size, the loop is skipped and null is returned, though the index
			// still grows.
			final Enumeration entries = reader._zipFile.entries();
			int idx = -1;
			while (reader._entryIndex < reader._zipFile.size()) {
				if (entries.hasMoreElements()) {
					++idx;
					if (idx <= reader._entryIndex) {
						entry = (ZipEntry)entries.nextElement();
					}
				}
				if (idx >= reader._entryIndex) {
					break;
				}
			}
			++reader._entryIndex;
		}
		if (entry == null) {
			// A missing entry also clears the current entry.
			reader._entryExporter = null;
			return null;
		} else {
			reader._entryExporter = new ZipReaderEntry(entry, reader._zipFile);
			return reader._entryExporter;
		}
	}

	@FunctionTag
	public void reset() {
		_entryIndex = 0;
		_entryExporter = null;
	}

	@FunctionTag
	public void extractTo(String destinationFolder) throws IOException, InformException {
		try {
			final byte[] buf = new byte[1024];
			final Enumeration entries = _zipFile.entries();
			while(entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry)entries.nextElement();
				File newFile = new File(Core.mountFS.resolvePath(destinationFolder), entry.getName());
				// элемент архива не должен выходить за пределы целевой папки
				if (!newFile.getCanonicalFile().toPath().startsWith(new File(Core.mountFS.resolvePath(destinationFolder)).getCanonicalFile().toPath())) {
					throw new IOException(entry.getName());
				}
				// Parent folders are created for every entry; a directory entry itself is created
				// only when a file inside it is written.
				File dir = newFile.getParentFile();
				if (dir != null) dir.mkdirs();
				if (!entry.isDirectory()) {
					InputStream is = _zipFile.getInputStream(entry);
					FileOutputStream fos = new FileOutputStream(newFile);
					try {
						int n;
						while ((n = is.read(buf, 0, 1024)) > -1)
							fos.write(buf, 0, n);
					} finally {
						fos.close();
						is.close();
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including an entry path that falls outside the folder, ends in this one
			// message without its cause, and files written before the failure stay on disk.
			throw new InformException("Ошибка экспорта данных из архива!");
		}
	}

	private ZipReaderEntry _entryExporter;
	private final ZipFile _zipFile;
	private int	_entryIndex;
	private File _deletingOnCloseFile = null;
}
