package inform.agent.db.connect;

import inform.adt.InformException;
import inform.agent.Core;
import inform.agent.scripts.SSContext;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

/**
 * Opens a database connection on first use and closes it with close().
 */
public abstract class Connector {
	/**
	 * Database id of the metabase in the table descriptors.
	 */
	public static final int METABASE_DB_ID = 0;

	/**
	 * Null until the first connection() call and again after close(), so a closed connector opens
	 * afresh on its next use.
	 */
	private DatabaseConnection connection;

	protected abstract DatabaseConnection open() throws SQLException;

	public DatabaseConnection connection() throws SQLException {
		if (connection == null)
			connection = open();
		return connection;
	}

	public void close() throws SQLException {
		if (connection != null) {
			DatabaseConnection c = connection;
			// Cleared before closing, so a failing close still leaves the connector closed.
			connection = null;
			c.close();
		}
	}

	/**
	 * The connector of the database a table descriptor names; the metabase is the only one known.
	 */
	public static Connector forDatabase(int dbId, SSContext context) {
		// Only database id 0, the metabase, is served; any other id throws.
		if (dbId != METABASE_DB_ID)
			throw new InformException("Database " + dbId + " is not connected");
		return new Metabase(context);
	}

	/**
	 * The metabase of the settings metabase.url, metabase.user and metabase.password. The schema
	 * is applied the first time each URL is opened.
	 */
	public static class Metabase extends Connector {
		/**
		 * Shared by all Metabase connectors and guarded by synchronizing on the set itself.
		 */
		static final Set<String> schemaApplied = new HashSet<String>();

		private final SSContext context;

		public Metabase() {
			this(new SSContext());
		}

		public Metabase(SSContext context) {
			this.context = context;
		}

		@Override
		protected DatabaseConnection open() throws SQLException {
			// Settings are read on every open, so a changed metabase.url applies to new
			// connections.
			DatabaseDescriptor descriptor = new DatabaseDescriptor(Core.setting("metabase.url"));
			Connection c = DriverManager.getConnection(descriptor.getUrl(), Core.setting("metabase.user"), Core.setting("metabase.password"));
			try {
				// Holding the lock while applying keeps two threads from running the schema at the
				// same time.
				synchronized (schemaApplied) {
					if (!schemaApplied.contains(descriptor.getUrl())) {
						applySchema(c);
						// Recorded only after applySchema succeeds, so a failed attempt is retried
						// on the next open.
						schemaApplied.add(descriptor.getUrl());
					}
				}
				return new DatabaseConnection(c, descriptor, context);
			}
			catch (SQLException | RuntimeException e) {
				// The raw connection is closed here, since no DatabaseConnection owns it yet.
				c.close();
				throw e;
			}
		}

		/**
		 * Runs the statements of metabase.sql; each one leaves existing tables as they are.
		 */
		static void applySchema(Connection c) throws SQLException {
			String schema;
			try (InputStream in = Connector.class.getResourceAsStream("/metabase.sql")) {
				schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			catch (IOException e) {
				throw InformException.wrap(e);
			}
			boolean autoCommit = c.getAutoCommit();
			// Each statement commits as it runs; the previous auto-commit setting is restored
			// afterwards.
			c.setAutoCommit(true);
			try (Statement st = c.createStatement()) {
				// Drops -- comments up to the line end, then splits on every ';'; blank pieces,
				// such as the one after the last ';', are skipped.
				for (String sql : schema.replaceAll("--[^\n]*", "").split(";")) {
					if (!sql.isBlank())
						st.execute(sql);
				}
			}
			finally {
				c.setAutoCommit(autoCommit);
			}
		}
	}
}
