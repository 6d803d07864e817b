package inform.agent.db;

import inform.agent.db.connect.Connector;
import inform.agent.db.connect.DatabaseConnection;
import inform.agent.db.connect.PreparedStatement;
import inform.agent.db.types.BlobValueId;
import inform.agent.scripts.SSContext;

import java.sql.SQLException;

/**
 * Writes one cell of a described table.
 */
public class BlobDataWriter {

	/**
	 * Sets the cell and commits; a row that does not exist is inserted with that ID.
	 * @param context - the statements' profile, null for none
	 */
	public static void write(SSContext context, BlobValueId id, byte[] data) throws SQLException {
		TableDescriptor table = TableDescriptor.get(id.getTableId());
		FieldDescriptor field = table.getExistingFieldDescriptor(id.getFieldId());
		// Uses the table's own database; forDatabase throws for any database but the metabase.
		Connector connector = Connector.forDatabase(table.getDbId(), context);
		try {
			DatabaseConnection connection = connector.connection();
			PreparedStatement statement = connection.prepareStatement("BlobDataWriter.update",
					"update " + table.getName() + " set " + field.getName() + "=? where ID=?");
			int count;
			try {
				statement.setBytes(1, data);
				statement.setDouble(2, id.getRowId());
				count = statement.executeUpdate(context);
			}
			finally {
				statement.close();
			}
			// No rows updated means the row does not exist, so it is inserted next.
			if (count == 0) {
				statement = connection.prepareStatement("BlobDataWriter.insert",
						"insert into " + table.getName() + " (ID, " + field.getName() + ") values (?, ?)");
				try {
					statement.setDouble(1, id.getRowId());
					statement.setBytes(2, data);
					statement.executeUpdate(context);
				}
				finally {
					statement.close();
				}
			}
			// Both statements run in one transaction; a failure before this point is rolled back
			// when connector.close() runs.
			connection.commit();
		}
		finally {
			connector.close();
		}
	}
}
