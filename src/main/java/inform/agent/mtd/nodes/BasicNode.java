package inform.agent.mtd.nodes;

import inform.agent.mtd.NodeRecord;

/**
 * A node as read from the metabase.
 */
public class BasicNode implements Node {
	private final NodeRecord record;

	public BasicNode(NodeRecord record) {
		this.record = record;
	}

	public double getId() {
		return record.getId();
	}

	@Override
	public int getType() {
		return record.getType();
	}

	@Override
	public String getName() {
		return record.getName();
	}

	/**
	 * The node's tagged content, empty when it has none.
	 */
	public byte[] getContent() {
		// This is the same array the record holds, not a copy.
		return record.getContent();
	}
}
