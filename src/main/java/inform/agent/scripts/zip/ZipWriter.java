/*
 * Writes a zip archive for scripts, either to a stream given by the caller or to an in-memory
 * buffer. nextEntry starts an entry, and putEntry writes that entry's header only once: at the
 * first write, at the next nextEntry or at close. The comment and compression can be changed only
 * before the first nextEntry. toBinary and saveToBlob close the archive and return the buffer's
 * bytes, so nothing can be added afterwards.
 */
package inform.agent.scripts.zip;

import inform.adt.InformException;
import inform.agent.Core;
import inform.agent.scripts.BinaryObject;
import inform.agent.scripts.BlobField;
import inform.agent.scripts.DatasourceField;
import inform.common.SmartScriptableObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

/**
 * Объект, предназначенный для записи в zip-архив.
 */

public class ZipWriter extends SmartScriptableObject {
	
	/**
	 * Entries are deflated at level 8 unless compressed is later set to false.
	 */
	public ZipWriter(ZipOutputStream zipOutputStream) {
		this._memoryOutputStream = null;
		this._zipOutputStream = zipOutputStream;
		this._zipOutputStream.setMethod(ZipOutputStream.DEFLATED);
		this._zipOutputStream.setLevel(8);
	}

	public ZipWriter() {
		this._memoryOutputStream = new ByteArrayOutputStream();
		this._zipOutputStream = new ZipOutputStream(_memoryOutputStream);
		this._zipOutputStream.setMethod(ZipOutputStream.DEFLATED);
		this._zipOutputStream.setLevel(8);
	}

	@Override
	public String getClassName() {
		return "ZipWriter";
	}

	@PropertyTag
	public String getcomment() {
		return _comment;
	}

	public void setcomment(String comment) throws InformException, UnsupportedEncodingException {
		if (_isWriterFixed) {
			throw new InformException("Попытка изменения комментария после начала добавления файлов в архив!");
		}
		_comment = comment;
		_zipOutputStream.setComment(comment);
	}

	@PropertyTag
	public boolean getcompressed() {
		return _compressed;
	}

	public void setcompressed(boolean compressed) throws InformException {
		if (_isWriterFixed) {
			throw new InformException("Попытка изменения метода сжатия после начала добавления файлов в архив!");
		}
		_compressed = compressed;
		if (_compressed) {
			_zipOutputStream.setLevel(8);
		} else {
			// The method stays DEFLATED and only the level drops to none, so data is still written
			// as deflate entries.
			_zipOutputStream.setLevel(Deflater.NO_COMPRESSION);
		}
	}
	
	@FunctionTag
	public void close() throws IOException, ZipException {
		// Writes the header of a pending entry first, so an entry that never got data still
		// appears in the archive.
		putEntry();
		_zipOutputStream.close();
	}

	@FunctionTag
	public Object nextEntry(String entryName) throws NullPointerException, IllegalArgumentException, IOException {
		// From this point on, changes to the comment and to compression are refused.
		_isWriterFixed = true;
		putEntry();
		// A previous entry that got no data is written as an empty entry: after nextEntry("a") and
		// then nextEntry("b"), "a" is stored with no content.
		_entry = new ZipWriterEntry(new ZipEntry(entryName));
		return _entry;
	}

	@FunctionTag
	public void writeFromFile(String fileName) throws IOException, InformException {
		if (_entry == null) {
			throw new InformException("Не определен добавляемый элемент архива!");
		}
		putEntry();
		// The buffer is sized from available(), and the file's bytes go into the current entry
		// after any data written to it before.
		final FileInputStream fis = new FileInputStream(Core.mountFS.resolve(new File(fileName)).getPath());
		try {
			final byte[] buffer = new byte[fis.available()];
			fis.read(buffer);
			_zipOutputStream.write(buffer);
		} finally {
			fis.close();
		}
	}

	@FunctionTag
	public void writeFromBinary(BinaryObject binary) throws IOException, InformException {
		if (_entry == null) {
			throw new InformException("Не определен добавляемый элемент архива!");
		}
		if (binary == null) {
			throw new InformException("Попытка загрузки данных из пустого бинарного объекта!");
		}
		putEntry();
		_zipOutputStream.write(binary.toByteArray());
	}

	@FunctionTag
	public void writeFromBlob(BlobField field) throws Exception {
		if (field == null) {
			throw new InformException("Попытка загрузки данных из пустого поля!");
		}
		writeFromBinary(field.getAsBinary());
	}

	@FunctionTag
	public void saveToBlob(DatasourceField field) throws Exception{
		// Only the no-argument constructor creates the buffer; the memory mode is checked before
		// the field.
		if (_memoryOutputStream == null) {
			throw new InformException("ZipWriter не был создан для сохранения в памяти");
		}
		if (field != null) {
			close();
			field.setAsBinary(new BinaryObject(_memoryOutputStream.toByteArray()));
		} else {
			throw new InformException("saveToBlob не указано поле");
		}
	}

	@FunctionTag
	public BinaryObject toBinary() throws Exception {
		if (_memoryOutputStream == null) {
			throw new InformException("ZipWriter не был создан для сохранения в памяти");
		}
		close();
		return new BinaryObject(_memoryOutputStream.toByteArray());
	}

	private void putEntry() throws IOException {
		// _canModified stays true until the header is written, so each entry's header goes into
		// the stream only once.
		if (_entry != null && _entry._canModified) {
			_zipOutputStream.putNextEntry(_entry.getEntry());
			_entry._canModified = false;
		}
	}
	
	private final ByteArrayOutputStream _memoryOutputStream;
	private final ZipOutputStream _zipOutputStream;
	private ZipWriterEntry _entry = null;
	private boolean _isWriterFixed = false;
	private boolean _compressed = true;
	private String _comment = "";
}
