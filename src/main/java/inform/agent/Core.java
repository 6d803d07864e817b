package inform.agent;

import inform.agent.db.connect.Connector;
import inform.agent.web.AgentHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import org.eclipse.jetty.server.Server;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The agent's shared state: settings, the log, ids and the mounted file system.
 */
public class Core {
	public static final Logger logger = LoggerFactory.getLogger("agent");

	/**
	 * Filled at class load; loadSettings then overlays values from the file onto these.
	 */
	public static final Properties settings = defaultSettings();

	public static final MountFS mountFS = new MountFS();

	private static final AtomicLong lastId = new AtomicLong();

	private static Properties defaultSettings() {
		Properties defaults = new Properties();
		// NON_KEYWORDS=KEY lets H2 accept KEY as an identifier; the relative path resolves from
		// the working folder.
		defaults.setProperty("metabase.url", "jdbc:h2:./data/metabase;NON_KEYWORDS=KEY");
		defaults.setProperty("metabase.user", "sa");
		defaults.setProperty("metabase.password", "");
		defaults.setProperty("web.port", "8080");
		defaults.setProperty("mount.root", ".");
		return defaults;
	}

	/**
	 * Reads the settings file over the defaults: the given path, else agent.properties in the
	 * working folder; a missing file leaves the defaults.
	 */
	public static void loadSettings(String path) throws IOException {
		File file = new File(path != null ? path : "agent.properties");
		// A path that names a folder, or nothing at all, is passed over without error.
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				// Properties.load reads ISO 8859-1; keys found in the file replace the defaults.
				settings.load(in);
			}
		}
	}

	/**
	 * Starts the agent: the settings (path: the first argument), the metabase with its schema,
	 * then the web server on web.port.
	 */
	public static void main(String[] args) throws Exception {
		loadSettings(args.length > 0 ? args[0] : null);
		Connector.Metabase metabase = new Connector.Metabase();
		try {
			// Opening the metabase once applies its schema before any request arrives; the
			// connection is closed right after.
			metabase.connection();
		}
		finally {
			metabase.close();
		}
		// A non-numeric web.port in the file stops start-up here.
		Server server = AgentHandler.start(null, Integer.parseInt(setting("web.port")));
		logger.info("The agent listens on port " + setting("web.port"));
		// Blocks main until the server stops.
		server.join();
	}

	public static String setting(String key) {
		return settings.getProperty(key);
	}

	/** A new id, unique in this process and growing with time. */
	public static double generateId() {
		// Counts in microseconds, so ids generated in the same millisecond can still count up.
		long now = System.currentTimeMillis() * 1000;
		// The atomic max keeps ids strictly increasing across threads and clock steps back; two
		// calls in one millisecond give now and now+1.
		return lastId.updateAndGet(last -> Math.max(last + 1, now));
	}

	public static String base64ToStr(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/**
	 * The files scripts see: relative paths resolve under the mount.root setting.
	 */
	public static class MountFS {
		public String resolvePath(String path) {
			return resolve(new File(path)).getPath();
		}

		public File resolve(File file) {
			// Absolute paths pass through unchanged; relative ones are joined to mount.root, which
			// may itself be relative to the working folder.
			return file.isAbsolute() ? file : new File(setting("mount.root"), file.getPath());
		}
	}
}
