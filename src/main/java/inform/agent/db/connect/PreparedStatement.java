/*
 * Wraps a JDBC statement: parameter setters pass straight through, while executeUpdate and
 * executeQuery time the call and hand the elapsed milliseconds to addRequest. addRequest logs the
 * time under the statement's name and, when a context is given, adds one request and that time to
 * the context's profile. The caller closes the statement.
 */
package inform.agent.db.connect;

import inform.agent.Core;
import inform.agent.scripts.SSContext;
import inform.agent.scripts.stat.ProfileItem;

import java.sql.SQLException;

/**
 * A named JDBC statement; each execution with a context adds a request and its time to the
 * context's profile, failed ones too.
 */
public class PreparedStatement {
	private final String name;
	private final java.sql.PreparedStatement statement;

	PreparedStatement(String name, java.sql.PreparedStatement statement) {
		this.name = name;
		this.statement = statement;
	}

	public void setDouble(int index, double value) throws SQLException {
		statement.setDouble(index, value);
	}

	public void setString(int index, String value) throws SQLException {
		statement.setString(index, value);
	}

	public void setInt(int index, int value) throws SQLException {
		statement.setInt(index, value);
	}

	public void setBytes(int index, byte[] value) throws SQLException {
		statement.setBytes(index, value);
	}

	/**
	 * Seconds the statement may run; 0 or less means no limit.
	 */
	public void setTimeout(int seconds) throws SQLException {
		if (seconds > 0)
			statement.setQueryTimeout(seconds);
	}

	public int executeUpdate(SSContext context) throws SQLException {
		long start = System.currentTimeMillis();
		try {
			return statement.executeUpdate();
		}
		finally {
			addRequest(context, start);
		}
	}

	public ResultSet executeQuery(SSContext context) throws SQLException {
		long start = System.currentTimeMillis();
		try {
			// The time covers only running the query. Rows fetched later are counted by the
			// wrapping ResultSet against the same context, and that fetching is not timed here.
			return new ResultSet(statement.executeQuery(), context);
		}
		finally {
			addRequest(context, start);
		}
	}

	private void addRequest(SSContext context, long start) {
		long time = System.currentTimeMillis() - start;
		Core.logger.debug("{}: {} ms", name, time);
		// With no context the request is only logged, not profiled.
		if (context == null)
			return;
		ProfileItem profile = context.getProfile();
		profile.addRequestCount();
		profile.addRequestTime(time);
	}

	public void close() throws SQLException {
		statement.close();
	}
}
