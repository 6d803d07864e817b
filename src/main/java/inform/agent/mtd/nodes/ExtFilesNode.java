/*
 * Parses a tagged binary stream into a tree whose root Container records an executable path and
 * holds Folder and File entries keyed by lower-cased name, then resolves slash or backslash paths
 * through that tree. Node trees load from the node's content and stay in GlobalCache. Blob trees
 * are parsed while getFileContentFromBlob streams a blob to an HTTP response and land in
 * BlobCache, which the RelBlob lookups only read. The public getters hold the matching cache's
 * monitor around lookup and load, and throw when no content is found.
 */
package inform.agent.mtd.nodes;

import inform.adt.Cache;
import inform.adt.IO;
import inform.adt.InformException;
import inform.adt.NumberConverter;
import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedReaderException;
import inform.agent.Core;
import inform.agent.db.BlobDataReader;
import inform.agent.db.FieldDescriptor;
import inform.agent.db.TableDescriptor;
import inform.agent.db.types.BlobValueId;
import inform.agent.db.types.DataType;
import inform.agent.mtd.NodeRecord;
import inform.agent.web.Session;
import inform.agent.web.WebServerSideHost;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;

/**
 * Serves files from a packed folder tree kept in a node's content or in a blob field. Parsed trees
 * are cached, a node's by its id and a blob's by its table id, and callers hold the cache's lock.
 */
public class ExtFilesNode extends BasicNode {
	/**
	 * Keyed by node id; the locking getters synchronize on this object.
	 */
	private static final Cache<Double, Container> GlobalCache = new Cache<Double, Container>();
	/**
	 * Keyed by table id only, so blobs from different rows or fields of one table share a slot and
	 * the last one served replaces the others.
	 */
	private static final Cache<Double, Container> BlobCache = new Cache<Double, Container>();
	
	public ExtFilesNode(NodeRecord record) {
		super(record);
	}
	
	public static  class Entry {
		private final Entry parent;
		protected String name;

		public Entry(Entry parent) {
			this.parent = parent;
		}

		public String getName() {
			return name;
		}

		/**
		 * Returns whether this entry wrote a name, so a separator follows a parent only when the
		 * parent produced one and the unnamed root adds nothing. Example: root, folder "img", file
		 * "a.png" gives "img/a.png" with no leading slash.
		 */
		protected boolean path(StringBuilder out) {
			if (parent != null && parent.path(out))
				out.append('/');
			if (name != null)
				out.append(name);
			return name != null;
		}

		public String path() {
			StringBuilder result = new StringBuilder();
			path(result);
			return result.toString();
		}
	}
	
	private static class File extends Entry {
		private static final int TAG_BEGIN = 2;
		private static final int TAG_CONTENT_OLD = 3;
		private static final int TAG_END = 5;
		private static final int TAG_CONTENT = 7;
		
		private byte[] content;
		
		public File(Entry parent) {
			super(parent);
		}

		/**
		 * Reads from the current TAG_BEGIN until TAG_END or the stream ends, ignoring unknown
		 * tags. The old content tag counts only when a 202 tag follows; a later content tag
		 * overwrites an earlier one.
		 */
		public File(Entry parent, TaggedReader reader) throws IOException, TaggedReaderException {
			this(parent);
			name = reader.getAnsi(TAG_BEGIN);
			while (reader.next()) {
				switch (reader.getCurrentTag()) {
					case TAG_CONTENT_OLD:
					case TAG_CONTENT:
						// 202 - data stream tag
						if (reader.getCurrentTag() == TAG_CONTENT_OLD && reader.getNextTag() != 202)
							continue;
						content = reader.getRaw();
						break;
					case TAG_END:
						return;
				}
			}
		}
		
		public byte[] getContent() {
			return content;
		}
	}
	
	private static class Folder extends Entry {
		private static final int TAG_BEGIN = 1;
		private static final int TAG_END = 6;
		
		protected final Map<String, Entry> entries = new HashMap<String, Entry>();
		
		public Folder(Entry parent) {
			super(parent);
		}

		/**
		 * Nested folders are read recursively; names differing only in case collide on the
		 * lower-cased key and the later entry wins.
		 */
		public Folder(Entry parent, TaggedReader reader) throws IOException {
			this(parent);
			name = reader.getAnsi(TAG_BEGIN);
			while (reader.next()) {
				switch (reader.getCurrentTag()) {
					case TAG_BEGIN: {
						Folder f = new Folder(this, reader);
						entries.put(f.name.toLowerCase(), f);
						break;
					}
					case File.TAG_BEGIN: {
						File file = new File(this, reader);
						entries.put(file.name.toLowerCase(), file);
						break;
					}
					case TAG_END:
						return;
				}
			}
		}
	}
	
	public static class Container extends Folder {
		private static final int TAG_EXEC_FILE = 1;
		private static final int TAG_FILE_ACTION = 2;
		private static final int TAG_EXTERNAL_FILES_OLD = 4;
		@SuppressWarnings("unused")
		private static final int TAG_OWNER_EXFILE = 5;
		private static final int TAG_EXTERNAL_FILES = 7;
		
		// Тип записи экзешника
		@SuppressWarnings("unused")
		private static final int TAG_ROOT_TEXT = 1;
		// Тип записи id
		@SuppressWarnings("unused")
		private static final int TAG_ROOT_ID_OLD = 2;
		// Тип записи id
		private static final int TAG_ROOT_ID = 3;
		// Тип записи потока
		private static final int TAG_ROOT_DATA_STREAM = 4;
		
		private String executable;
		
		public Container() {
			super(null);
		}
		
		/**
		 * Only the first files stream is read: once its innermost reader is drained the
		 * constructor returns, so an executable tag placed after the files is never seen and
		 * executable stays null.
		 */
		public Container(TaggedReader reader) throws IOException, TaggedReaderException {
			super(null);
			while (reader.next()) {
				switch (reader.getCurrentTag()) {
					case TAG_EXEC_FILE:
						executable = reader.getAnsi();
						break;
						
					case TAG_EXTERNAL_FILES_OLD:
					case TAG_EXTERNAL_FILES:
						if (reader.getCurrentTag() == TAG_EXTERNAL_FILES_OLD && reader.getNextTag() != 202)
							continue;
						// Each getStreamReader goes one level deeper: this level holds file-action
						// or root-data blocks, the next one the actual folders and files.
						TaggedReader rdr = reader.getStreamReader();
						while (rdr.next()) {
							switch (rdr.getCurrentTag()) {
							case TAG_FILE_ACTION:
							case TAG_ROOT_DATA_STREAM:
								if (rdr.getCurrentTag() == TAG_FILE_ACTION && rdr.getNextTag() != 202)
									continue;
								TaggedReader r = rdr.getStreamReader();
								while (r.next()) {
									switch (r.getCurrentTag()) {
										case Folder.TAG_BEGIN: {
											Folder f = new Folder(this, r);
											entries.put(f.name.toLowerCase(), f);
											break;
										}
										case File.TAG_BEGIN: {
											File file = new File(this, r);
											entries.put(file.name.toLowerCase(), file);
											break;
										}
									}
								}
								return;
							}
						}
				}
			}
		}
		
		/**
		 * Empty segments are skipped, so leading, trailing or doubled slashes are harmless and an
		 * empty path yields the container itself. A missing segment, or one under a file, throws
		 * InformException, so no null is returned. Example: Bin\App.exe becomes "Bin", "App.exe",
		 * matched as "bin" then "app.exe".
		 */
		private Entry find(String path) {
			// Бэкслеши в пути приводим к слешам
			String[] sp = path.replaceAll("\\\\", "/").split("/");
			Entry f = this;
			for (String p : sp) {
				if (p.isEmpty())
					continue;
				if (f instanceof Folder == false)
					throw new InformException("\"" + f.path() + "\" это не каталог");
				Entry o = ((Folder)f).entries.get(p.toLowerCase());
				if (o == null)
					throw new InformException("Файл \"" + f.path() + "/" + p + "\" не найден");
				f = o;
			}
			return f;
		}
	}
	
	/**
	 * Parses the node's stored content afresh on each call; callers cache the result.
	 */
	private Container getContainer() throws IOException {
		return readContainer(new TaggedReader(getContent()));
	}

	/**
	 * Returns null when the first tag is not one of the three known layouts or the stream is
	 * empty.
	 */
	private static Container readContainer(TaggedReader reader) throws IOException {
		// The first tag picks the layout: 2 wraps a nested stream, 3 holds raw deflate data
		// (Inflater with nowrap) inflated while parsing, and 150 means the tree follows in this
		// same reader. Ending the inflater right after construction works because parsing
		// completes inside the Container constructor.
		Container c = null;
		if (reader.next()) {
			switch (reader.getCurrentTag()) {
				case Container.TAG_FILE_ACTION:
					c = new Container(reader.getStreamReader());
					break;
				case Container.TAG_ROOT_ID:
					Inflater inflater = new Inflater(true);
					c = new Container(new TaggedReader(new InflaterInputStream(reader.getStream(), inflater)));
					inflater.end();
					break;
				case 150:
					c = new Container(reader);
					break;
			}
		}
		return c;
	}
	
	/**
	 * The cached tree is tried first; the node content is re-parsed and the slot replaced only
	 * when no tree is cached or the path names a folder or a file without content. A path absent
	 * from a cached tree throws from find instead of causing a reload.
	 */
	public static byte[] getFileContentFromCache(ExtFilesNode node, String path) throws IOException {
		byte[] content = null;
		// Попробуем найти файл в кэшэ
		Container c = GlobalCache.get(node.getId());
		if (c != null) {
			Entry e = c.find(path);
			if (e != null && e instanceof File)
				content = ((File) e).getContent();
		}

		// Если не существует в кэше берем файл из базы 
		if (content == null) {
			c = node.getContainer();
			if (c != null) {
				GlobalCache.put(node.getId(), c);
				Entry e = c.find(path);
				if (e != null && e instanceof File)
					content = ((File) e).getContent();
			}
		}
		return content;
	}
	
	public static byte[] getFileContent(ExtFilesNode node, String path) throws IOException {
		byte[] content = null;
		// Holding the monitor makes lookup, possible reload and put one step for concurrent
		// requests.
		synchronized (GlobalCache) {
			content = getFileContentFromCache(node, path);
			if (content == null) throw new InformException(String.format("Невозможно получить контент файла [node: %.0f; path: %s]", node.getId(), path));
		}
		return content;
	}
	
	/**
	 * Resolves path against the executable's folder, or returns the executable itself for an empty
	 * path; throws when the tree names no executable. The reload branch mirrors
	 * getFileContentFromCache.
	 */
	private static byte[] getFileContentFromCacheRel(ExtFilesNode node, String path) throws IOException {
		// The executable path keeps Windows separators.
		char SEPARATOR = '\\';
		byte[] content = null;
		// Попробуем найти файл в кэшэ
		Container c = GlobalCache.get(node.getId());
		if (c != null) {
			if (c.executable == null || c.executable.isEmpty())
				throw new InformException(String.format("Не найден запускаемый файл [node: %.0f]", node.getId()));
			Entry e = null;
			if (!path.isEmpty()) {
				int index = c.executable.lastIndexOf(SEPARATOR);
				// A relative path resolves against the executable's folder, the root when the
				// executable sits there (index 0 or -1).
				String s = index > 0 ? c.executable.subSequence(0, index).toString() : "";
				// Example: executable "bin\app.exe" and path "img/a.png" give "bin/img/a.png"; for
				// "app.exe" the lookup is "/img/a.png", whose empty first segment find skips.
				e = c.find(s + "/" + path);
			} else
				e = c.find(c.executable);
			if (e != null && e instanceof File)
				content = ((File) e).getContent();
		}

		// Если не существует в кэше берем файл из базы 
		if (content == null) {
			c = node.getContainer();
			if (c != null) {
				// Добавляем в кэш
				GlobalCache.put(node.getId(), c);
				//Check again
				if (c.executable == null || c.executable.isEmpty())
					throw new InformException(String.format("Не найден запускаемый файл [node: %.0f]", node.getId()));
				Entry e = null;
				if (!path.isEmpty()) {
					int index = c.executable.lastIndexOf(SEPARATOR);
					String s = index > 0 ? c.executable.subSequence(0, index).toString() : "";
					e = c.find(s + "/" + path);
				} else
					e = c.find(c.executable);
				if (e != null && e instanceof File)
					content = ((File) e).getContent();
			}
		}
		return content;
	}
	
	public static byte[] getFileContentRel(ExtFilesNode node, String path) throws IOException {
		byte[] content = null;
		synchronized (GlobalCache) {
			content = getFileContentFromCacheRel(node, path);
			if (content == null) throw new InformException(String.format("Невозможно получить контент файла [node: %.0f; path: %s]", node.getId(), path));
		}
		return content;
	}
	
	/**
	 * Loops because one read may return fewer bytes than asked; stops at length or end of stream
	 * and returns the count. Example: a 300-byte stream asked for 1024 returns 300.
	 */
	private static int readFullyIfPossible(InputStream in, byte[] buffer, int length) throws IOException {
		int l, off = 0;
		while (off < length && (l = in.read(buffer, off, length - off)) >= 0)
			off += l;
		return off;
	}
	
	/**
	 * Reads BlobCache only and never loads, so the tree must already have been cached by
	 * getFileContentFromBlob for this table. Unlike the node variant, a non-empty path resolves
	 * from the root, not from the executable's folder.
	 */
	private static byte[] getFileContentFromCacheRelBlob(String tid, String path) throws IOException {
		byte[] content = null;
		double tableId = Double.parseDouble(tid);
		// Попробуем найти файл в кэшэ
		Container c = BlobCache.get(tableId);
		if (c != null) {
			if (c.executable == null || c.executable.isEmpty())
				throw new InformException(String.format("Не найден запускаемый файл [tableId: %.0f]", tableId));
			Entry e = null;
			if (!path.isEmpty())
				e = c.find(path);
			else
				e = c.find(c.executable);
			if (e != null && e instanceof File)
				content = ((File) e).getContent();
		}
		return content;
	}
	
	public static byte[] getFileContentRelBlob(String tid, String path) throws IOException {
		byte[] content = null;
		synchronized (BlobCache) {
			content = getFileContentFromCacheRelBlob(tid, path);
			if (content == null) throw new InformException(String.format("Невозможно получить контент файла [tableId: %s; path: %s]", tid, path));
		}
		return content;
	}
	
	/**
	 * Streams one blob value to the response. The first 1024 bytes are probed; a non-FILE field
	 * whose probe contains tag 2 or 3 is parsed as a packed tree, its executable's bytes are
	 * written and the tree replaces the table's BlobCache slot. Anything else is copied through
	 * unchanged.
	 */
	public static void getFileContentFromBlob(String tid, String rid, String fid, HttpServletResponse resp, HttpServletRequest req, Session session) throws IOException {
		resp.setStatus(HttpServletResponse.SC_OK);
		//Пытаемся найти файл в базе
		byte[] content = null;
		double nodeId = 0;
		double tableId = Double.parseDouble(tid);
		int fieldId = Integer.parseInt(fid);
		double rowId = Double.parseDouble(rid);
		BlobValueId blobId = new BlobValueId(tableId, fieldId, rowId);
		Session.User user = session.user();
		WebServerSideHost host = new WebServerSideHost(nodeId, user, ((Request)req).getConnection());
		BlobDataReader blobData;
		try {
			blobData = new BlobDataReader(-1, host);
		} catch (InterruptedException e) {
			throw InformException.wrap(e);
		}
		
		RuntimeException exception = null;
		try {
    		TableDescriptor tableDescriptor = TableDescriptor.get(tableId);
 			InputStream in = blobData.readData(null, tableDescriptor.getDbId(), blobId);
 			
			if (in != null) {
				try {
					byte[] buffer = new byte[1024];
					int l = readFullyIfPossible(in, buffer, buffer.length);
					FieldDescriptor field = tableDescriptor.getExistingFieldDescriptor(blobId.getFieldId());
					if (field.getType() != DataType.FILE && (TaggedReader.containsTag(Container.TAG_FILE_ACTION, buffer) || TaggedReader.containsTag(Container.TAG_ROOT_ID, buffer))) {
						in = new SequenceInputStream(new ByteArrayInputStream(buffer, 0, l), in);
						Container c = readContainer(new TaggedReader(in));
						if (c != null) {
							if (c.executable == null || c.executable.isEmpty())
								throw new InformException(String.format("Не найден запускаемый файл [tableId: %.0f]", tableId));
							Entry e = c.find(c.executable);
							if (e != null && e instanceof File)
								content = ((File) e).getContent();
							// When the executable resolves to a folder or has no content, nothing
							// is written although the status is already 200.
							if (content != null) {
								OutputStream out = resp.getOutputStream();
		   						out.write(content);
							}
							synchronized (BlobCache) {
								//Remove from cache
								BlobCache.remove(tableId);
								//Add to cache
								BlobCache.put(tableId, c);
							}
						}
					} else {
						OutputStream out = resp.getOutputStream();
						out.write(buffer, 0, l);
						IO.transfer(in, out);
					}
				} finally {
					in.close();
				}
			} else
				throw new InformException("Запись " + NumberConverter.doubleToString(rowId) + " в таблице " + NumberConverter.doubleToString(tableId) + " не найдена");
		} catch (SQLException e) {
    		// An SQL failure is logged and held until the blob reader is released; a release
    		// failure is logged and, when an exception is held, added to it as detail. Other
    		// exceptions pass through the finally block after release is attempted.
    		Core.logger.error(null, e);
    		exception = InformException.wrap(e);
    	} finally {
    		try {
    			blobData.release();
    		} catch (SQLException e) {
    			Core.logger.error(null, e);
    			if (exception != null)
    				InformException.detail(exception, e.toString());
    		}
    		if (exception != null)
    			throw exception;
    	}
	}
}
