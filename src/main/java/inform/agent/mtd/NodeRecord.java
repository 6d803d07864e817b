/*
 * Immutable holder of one node row's id, type, name and content bytes; the content array is stored
 * and returned as given, not copied.
 */
package inform.agent.mtd;

/**
 * One row of the nodes table.
 */
public class NodeRecord {
	private final double id;
	private final int type;
	private final String name;
	private final byte[] content;

	public NodeRecord(double id, int type, String name, byte[] content) {
		this.id = id;
		this.type = type;
		this.name = name;
		this.content = content;
	}

	public double getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public byte[] getContent() {
		return content;
	}
}
