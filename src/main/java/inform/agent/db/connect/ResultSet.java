package inform.agent.db.connect;

import inform.agent.scripts.SSContext;

import java.io.InputStream;
import java.sql.SQLException;

/**
 * Rows of a query; each row read adds a record to the context's profile.
 */
public class ResultSet {
	/**
	 * The JDBC result set belongs to this wrapper and is released by close().
	 */
	private final java.sql.ResultSet rs;
	private final SSContext context;

	ResultSet(java.sql.ResultSet rs, SSContext context) {
		this.rs = rs;
		this.context = context;
	}

	public boolean next() throws SQLException {
		// Only rows actually found are counted, so the final false adds nothing.
		boolean found = rs.next();
		if (found && context != null)
			context.getProfile().incRecordCount();
		return found;
	}

	/**
	 * SQL NULL reads as 0.
	 */
	public double getAsDouble(int column) throws SQLException {
		return rs.getDouble(column);
	}

	public int getAsInt(int column) throws SQLException {
		// By JDBC, SQL NULL reads as 0 here.
		return rs.getInt(column);
	}

	public String getAsString(int column) throws SQLException {
		// SQL NULL reads as null, as it does for getAsBytes.
		return rs.getString(column);
	}

	public byte[] getAsBytes(int column) throws SQLException {
		return rs.getBytes(column);
	}

	/**
	 * Null for SQL NULL; the stream is read before the result set is closed.
	 */
	public InputStream getAsStream(int column) throws SQLException {
		return rs.getBinaryStream(column);
	}

	public void close() throws SQLException {
		rs.close();
	}
}
