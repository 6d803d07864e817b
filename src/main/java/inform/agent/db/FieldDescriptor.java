package inform.agent.db;

import inform.agent.db.types.DataType;

/**
 * A field of a described table: its id, SQL column name and data type.
 */
public class FieldDescriptor {
	private final int id;
	private final String name;
	private final DataType type;

	/**
	 * Package-private; TableDescriptor builds these from MTD_FIELDS rows.
	 */
	FieldDescriptor(int id, String name, DataType type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public DataType getType() {
		return type;
	}
}
