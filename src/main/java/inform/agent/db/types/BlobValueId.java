/*
 * Holds an immutable triple of table id, field id and row id; table and row ids are doubles, the
 * field id an int.
 */
package inform.agent.db.types;

/**
 * Names one blob cell: table, field and row.
 */
public class BlobValueId {
	private final double tableId;
	private final int fieldId;
	private final double rowId;

	public BlobValueId(double tableId, int fieldId, double rowId) {
		this.tableId = tableId;
		this.fieldId = fieldId;
		this.rowId = rowId;
	}

	public double getTableId() {
		return tableId;
	}

	public int getFieldId() {
		return fieldId;
	}

	public double getRowId() {
		return rowId;
	}
}
