package inform.agent.db.types;

import java.sql.Types;

/**
 * The data types of fields and values, with their ids and SQL types.
 */
public enum DataType {
	/**
	 * The ids are the stored form, so they must stay unique and unchanged.
	 */
	INTEGER(1, Types.INTEGER),
	FLOAT(2, Types.DOUBLE),
	STRING(3, Types.VARCHAR),
	DATE_TIME(4, Types.DATE),
	BOOLEAN(7, Types.BOOLEAN),
	BINARY(8, Types.VARBINARY),
	FILE(9, Types.BLOB);

	private final int id;
	private final int sqlType;

	DataType(int id, int sqlType) {
		this.id = id;
		this.sqlType = sqlType;
	}

	public int getId() {
		return id;
	}

	public int getSqlType() {
		return sqlType;
	}

	/** Other numeric ids (-1, 5, 6, 10) are floats, 12 and 13 strings; unknown ids give null. */
	public static DataType getDataTypeById(int id) {
		// Aliases are resolved before the table lookup. For example, 5 gives FLOAT, 12 gives
		// STRING, 7 falls through to BOOLEAN and 11 gives null.
		switch (id) {
			case -1:
			case 5:
			case 6:
			case 10:
				return FLOAT;
			case 12:
			case 13:
				return STRING;
		}
		for (DataType type : values()) {
			if (type.id == id) {
				return type;
			}
		}
		return null;
	}
}
