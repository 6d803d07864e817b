/*
 * Exposes one binary cell, identified by table, field and row ids, to scripts: reading goes
 * through a BlobDataReader against the table's database and writing through BlobDataWriter, both
 * in the task's statement context.
 */
package inform.agent.scripts;

import inform.agent.db.BlobDataReader;
import inform.agent.db.BlobDataWriter;
import inform.agent.db.TableDescriptor;
import inform.agent.db.types.BlobValueId;

import java.io.InputStream;

/**
 * Поле с двоичными данными одной ячейки описанной таблицы; запросы профилируются в контексте задачи.
 */

public class BlobField extends DatasourceField {

	public BlobField(Task task, double tableId, int fieldId, double rowId) {
		this.task = task;
		this.id = new BlobValueId(tableId, fieldId, rowId);
	}

	@Override
	public String getClassName() {
		return "BlobField";
	}

	/**
	 * Данные ячейки; null, если строки нет.
	 */

	@PropertyTag
	public BinaryObject getAsBinary() throws Exception {
		final BlobDataReader reader = new BlobDataReader(0, task.getHost());
		// The reader is released on every path, including when no row is found or loading fails.
		try {
			final InputStream in = reader.readData(task.getSSContext(), TableDescriptor.get(id.getTableId()).getDbId(), id);
			if (in == null) {
				return null;
			}
			final BinaryObject binary = new BinaryObject();
			binary.loadFromStream(in);
			return binary;
		} finally {
			reader.release();
		}
	}

	@Override
	public void setAsBinary(BinaryObject binary) throws Exception {
		// A null binary is passed on as null data.
		BlobDataWriter.write(task.getSSContext(), id, binary == null ? null : binary.toByteArray());
	}

	private final Task task;
	private final BlobValueId id;
}
