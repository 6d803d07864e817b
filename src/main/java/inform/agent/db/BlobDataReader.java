package inform.agent.db;

import inform.agent.ServerSideHost;
import inform.agent.db.connect.Connector;
import inform.agent.db.connect.PreparedStatement;
import inform.agent.db.connect.ResultSet;
import inform.agent.db.types.BlobValueId;
import inform.agent.scripts.SSContext;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * Reads one cell of a described table as a stream. The connection stays open until release().
 */
public class BlobDataReader {
	private final int timeout;
	private final ServerSideHost host;
	private Connector connector;
	private PreparedStatement statement;
	private ResultSet result;

	/**
	 * @param timeout - seconds the read may run, 0 or less for no limit
	 * @param host - asked whether the request goes on before the read
	 * @throws InterruptedException - the thread is already interrupted
	 */
	public BlobDataReader(int timeout, ServerSideHost host) throws InterruptedException {
		if (Thread.interrupted())
			throw new InterruptedException();
		this.timeout = timeout;
		this.host = host;
	}

	/**
	 * @param context - the statements' profile, null for none
	 * @return the cell's data (empty for SQL NULL), or null when the row does not exist
	 */
	public InputStream readData(SSContext context, int dbId, BlobValueId id) throws SQLException {
		// A cancelled request stops before the metabase is read or any connection is opened.
		host.idle();
		TableDescriptor table = TableDescriptor.get(id.getTableId());
		FieldDescriptor field = table.getExistingFieldDescriptor(id.getFieldId());
		connector = Connector.forDatabase(dbId, context);
		// Table and field names come from the descriptors and go into the SQL text; only the row
		// id is a parameter.
		statement = connector.connection().prepareStatement("BlobDataReader.readData",
				"select " + field.getName() + " from " + table.getName() + " where ID=?");
		// The connector, statement and result are kept in fields so that release() can close them
		// after the caller has read the data.
		statement.setTimeout(timeout);
		statement.setDouble(1, id.getRowId());
		result = statement.executeQuery(context);
		if (!result.next())
			return null;
		InputStream in = result.getAsStream(1);
		return in != null ? in : new ByteArrayInputStream(new byte[0]);
	}

	public void release() throws SQLException {
		// Can be called again, since a second call finds nothing left to close.
		try {
			if (result != null)
				result.close();
			if (statement != null)
				statement.close();
		}
		finally {
			result = null;
			statement = null;
			// The connection is closed even when closing the result or the statement throws.
			if (connector != null) {
				Connector c = connector;
				connector = null;
				c.close();
			}
		}
	}
}
