/*
 * A read-only view of one entry of an open ZipReader archive. It shares the reader's ZipFile, so
 * its reads work only while that archive is open. The entry can be loaded whole into a
 * BinaryObject, stored in a data field, or written to a file.
 */
package inform.agent.scripts.zip;

import inform.adt.InformException;
import inform.agent.Core;
import inform.agent.scripts.BinaryObject;
import inform.agent.scripts.DatasourceField;
import inform.common.SmartScriptableObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Элемент архива для чтения
 */

public class ZipReaderEntry extends ZipWriterEntry {
	
	public ZipReaderEntry(ZipEntry entry, ZipFile zipFile) throws IOException {
		super(entry);
		// Marked as not modifiable at construction.
		_canModified = false;
		this._zipFile = zipFile;
	}

	@Override
	public String getClassName() {
		return "ZipReaderEntry";
	}

	@PropertyTag
	public BinaryObject getasBinary() throws IOException, InformException {
		final BufferedInputStream bis = new BufferedInputStream(_zipFile.getInputStream(_entry));
		BinaryObject binary = new BinaryObject();
		binary.loadFromStream(bis);
		return binary;
	}

	@FunctionTag
	public void saveToFile(String fileName) throws IOException, InformException {
		try {
			final byte[] buf = new byte[1024];
			// With no entry nothing is written and no error is raised.
			if (_entry == null) return;
			final File newFile = new File(Core.mountFS.resolvePath(fileName));
			final File dir = newFile.getParentFile();
			if (dir != null) dir.mkdirs();
			if (!_entry.isDirectory()) {
				final InputStream is = _zipFile.getInputStream(_entry);
				final FileOutputStream fos = new FileOutputStream(newFile);
				try {
					int n;
					while ((n = is.read(buf, 0, 1024)) > -1)
						fos.write(buf, 0, n);
				} finally {
					fos.close();
					is.close();
				}
			} else {
				newFile.mkdirs();
			}
		} catch (Exception e) {
			// Any failure here is reported with this one message, and its cause is not kept.
			throw new InformException("Ошибка экспорта данных из архива!");
		}
	}

	@FunctionTag
	public void saveToBlob(DatasourceField field) throws Exception, InformException {
		// The field is checked before any data is read from the archive.
		if (field == null) {
			throw new InformException("Попытка выгрузки данных в пустое поле!");
		}
		final BufferedInputStream bis = new BufferedInputStream(_zipFile.getInputStream(_entry));
		final BinaryObject binary = new BinaryObject();
		binary.loadFromStream(bis);
		field.setAsBinary(binary);
	}

	private final ZipFile _zipFile;
}
