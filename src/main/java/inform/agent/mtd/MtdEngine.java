package inform.agent.mtd;

import inform.agent.Core;
import inform.agent.mtd.nodes.BasicNode;
import inform.agent.mtd.nodes.ExtFilesNode;
import inform.agent.mtd.nodes.Node;

import java.sql.SQLException;

/**
 * Gives the metabase's nodes as objects of their type.
 */
public class MtdEngine {

	/**
	 * @return the node, an ExtFilesNode for the external-files type; null when there is none
	 */
	public static Node getNode(double id) throws SQLException {
		NodeRecord record = MetadataNodeReader.readNode(id);
		if (record == null)
			return null;
		// Only the external-files type gets its own class; every other type, known or not, becomes
		// a BasicNode.
		if (record.getType() == Node.TYPE_EXT_FILES)
			return new ExtFilesNode(record);
		return new BasicNode(record);
	}

	/**
	 * @return the node's name, or null when the node does not exist or cannot be read
	 */
	public static String tryGetNodeName(double id) {
		try {
			Node node = getNode(id);
			return node != null ? node.getName() : null;
		}
		catch (Throwable e) {
			Core.logger.error(null, e);
			return null;
		}
	}
}
