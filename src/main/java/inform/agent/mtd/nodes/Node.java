package inform.agent.mtd.nodes;

/**
 * A metadata node.
 */
public interface Node {
	/**
	 * Node types, as kept in the nodes table.
	 */
	int TYPE_REPORT = 1;
	/**
	 * DItem.NODE_TYPE_VALUES lists these constants in the order of its names, so the two must
	 * change together.
	 */
	int TYPE_RUN_NODE = 2;
	int TYPE_EXT_FILES = 3;

	int getType();

	String getName();
}
