package inform.agent.db.connect;

/**
 * SQL pieces that differ between database kinds.
 */
public class DatabaseCaps {
	private final DatabaseType type;

	DatabaseCaps(DatabaseType type) {
		this.type = type;
	}

	/**
	 * The current date and time in the session's local time, as stored in timestamp columns.
	 */
	public String currentDateTime() {
		return "LOCALTIMESTAMP";
	}

	/**
	 * Appends the days, with their fraction, between two date-time expressions, whatever their
	 * order.
	 */
	public void daysBetween(StringBuilder sql, String from, String to) {
		if (type == DatabaseType.H2)
			sql.append("ABS(DATEDIFF('MILLISECOND', ").append(from).append(", ").append(to).append(")) / 86400000.0");
		else
			sql.append("ABS(EXTRACT(EPOCH FROM (").append(to).append(" - ").append(from).append("))) / 86400");
	}

	/**
	 * Both known kinds limit the rows at the end of the statement, so nothing goes after "select ".
	 */
	public void fetchLimitBeginning(int count, StringBuilder sql) {
	}

	public StringBuilder fetchLimitEnding(int count, StringBuilder sql) {
		// Must be appended last, after any order by clause.
		return sql.append(" fetch first ").append(count).append(" rows only");
	}
}
