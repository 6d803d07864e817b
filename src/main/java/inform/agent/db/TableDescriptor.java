package inform.agent.db;

import inform.adt.InformException;
import inform.adt.NumberConverter;
import inform.agent.db.connect.Connector;
import inform.agent.db.connect.DatabaseConnection;
import inform.agent.db.connect.PreparedStatement;
import inform.agent.db.connect.ResultSet;
import inform.agent.db.types.DataType;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * A table described in the metabase (MTD_TABLES and MTD_FIELDS): its SQL name, the database that
 * holds it and its fields. Rows of a described table are keyed by its ID column.
 */
public class TableDescriptor {
	private final double id;
	private final String name;
	private final int dbId;
	private final Map<Integer, FieldDescriptor> fields = new HashMap<Integer, FieldDescriptor>();

	private TableDescriptor(double id, String name, int dbId) {
		this.id = id;
		this.name = name;
		this.dbId = dbId;
	}

	/**
	 * Reads the descriptor from the metabase; a table that is not described throws.
	 */
	public static TableDescriptor get(double tableId) throws SQLException {
		// Nothing is cached: every call opens its own metabase connection and runs two queries.
		Connector.Metabase connector = new Connector.Metabase();
		try {
			DatabaseConnection connection = connector.connection();
			TableDescriptor table = null;
			PreparedStatement statement = connection.prepareStatement("TableDescriptor.getTable", "select NAME, DB_ID from MTD_TABLES where ID=?");
			try {
				statement.setDouble(1, tableId);
				// Profiled in the connector's own context, a fresh SSContext made by Metabase().
				ResultSet rs = statement.executeQuery(connection.getSSContext());
				try {
					// Only the first matching row is read.
					if (rs.next())
						table = new TableDescriptor(tableId, rs.getAsString(1), rs.getAsInt(2));
				}
				finally {
					rs.close();
				}
			}
			finally {
				statement.close();
			}
			// Throws before the field query runs; the finally block still closes the connection.
			if (table == null)
				throw new InformException("Table " + NumberConverter.doubleToString(tableId) + " is not described");
			statement = connection.prepareStatement("TableDescriptor.getFields", "select ID, NAME, DATA_TYPE from MTD_FIELDS where TABLE_ID=?");
			try {
				statement.setDouble(1, tableId);
				ResultSet rs = statement.executeQuery(connection.getSSContext());
				try {
					while (rs.next())
						table.fields.put(rs.getAsInt(1), new FieldDescriptor(rs.getAsInt(1), rs.getAsString(2), DataType.getDataTypeById(rs.getAsInt(3))));
				}
				finally {
					rs.close();
				}
			}
			finally {
				statement.close();
			}
			return table;
		}
		finally {
			connector.close();
		}
	}

	public double getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getDbId() {
		return dbId;
	}

	/**
	 * A field that is not described throws.
	 */
	public FieldDescriptor getExistingFieldDescriptor(int fieldId) {
		// A field ID missing from MTD_FIELDS throws below instead of returning null.
		FieldDescriptor field = fields.get(fieldId);
		if (field == null)
			throw new InformException("Field " + fieldId + " of table " + name + " is not described");
		return field;
	}
}
