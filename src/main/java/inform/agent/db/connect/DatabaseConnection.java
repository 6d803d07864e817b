package inform.agent.db.connect;

import inform.agent.scripts.SSContext;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A JDBC connection with auto-commit off; statements executed with its context are profiled there.
 */
public class DatabaseConnection {
	private final Connection connection;
	private final DatabaseDescriptor descriptor;
	private final SSContext context;

	DatabaseConnection(Connection connection, DatabaseDescriptor descriptor, SSContext context) throws SQLException {
		// Auto-commit is turned off before anything runs, so work is kept only by commit().
		connection.setAutoCommit(false);
		this.connection = connection;
		this.descriptor = descriptor;
		this.context = context;
	}

	public DatabaseDescriptor getDescriptor() {
		return descriptor;
	}

	/**
	 * May be null: statements executed with a null context are not profiled.
	 */
	public SSContext getSSContext() {
		return context;
	}

	/**
	 * The name tells the statement in the log.
	 */
	public PreparedStatement prepareStatement(String name, String sql) throws SQLException {
		// The name is kept with the statement; the SQL is prepared on this connection.
		return new PreparedStatement(name, connection.prepareStatement(sql));
	}

	public void commit() throws SQLException {
		connection.commit();
	}

	public void rollback() throws SQLException {
		connection.rollback();
	}

	/**
	 * Work not committed is rolled back.
	 */
	void close() throws SQLException {
		try {
			// Rolls back first, so uncommitted work is discarded whatever the driver does on
			// close; the connection is closed even if the rollback throws.
			connection.rollback();
		}
		finally {
			connection.close();
		}
	}
}
