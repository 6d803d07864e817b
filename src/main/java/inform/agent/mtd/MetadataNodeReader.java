/*
 * Loads one node row by id from the nodes table through a metabase connector and returns it as a
 * NodeRecord. The result set, statement and connector are closed in nested finally blocks,
 * innermost first, even when a read fails.
 */
package inform.agent.mtd;

import inform.agent.db.connect.Connector;
import inform.agent.db.connect.DatabaseConnection;
import inform.agent.db.connect.PreparedStatement;
import inform.agent.db.connect.ResultSet;

import java.sql.SQLException;

/**
 * Reads metadata nodes from the metabase.
 */
public class MetadataNodeReader {
	public static String mtdTicketsTableName = "MTD_TICKETS";
	public static String mtdNodesTableName = "MTD_NODES";

	/**
	 * @return the node's row, or null when there is none
	 */
	public static NodeRecord readNode(double id) throws SQLException {
		Connector.Metabase connector = new Connector.Metabase();
		try {
			DatabaseConnection connection = connector.connection();
			PreparedStatement statement = connection.prepareStatement("MetadataNodeReader.readNode",
					"select NODE_TYPE, NAME, CONTENT from " + mtdNodesTableName + " where ID=?");
			try {
				statement.setDouble(1, id);
				ResultSet rs = statement.executeQuery(connection.getSSContext());
				try {
					if (!rs.next())
						return null;
					// A NULL CONTENT column becomes an empty array, so records built here never
					// hold null content.
					byte[] content = rs.getAsBytes(3);
					return new NodeRecord(id, rs.getAsInt(1), rs.getAsString(2), content != null ? content : new byte[0]);
				}
				finally {
					rs.close();
				}
			}
			finally {
				statement.close();
			}
		}
		finally {
			connector.close();
		}
	}
}
