/*
 * Maps a JDBC URL's prefix to the database kind, each constant holding a DatabaseCaps built for
 * itself; any other prefix throws InformException.
 */
package inform.agent.db.connect;

import inform.adt.InformException;

/**
 * Kind of database, taken from the JDBC URL.
 */
public enum DatabaseType {
	H2,
	POSTGRESQL;

	private final DatabaseCaps caps = new DatabaseCaps(this);

	public DatabaseCaps caps() {
		return caps;
	}

	public static DatabaseType fromUrl(String url) {
		if (url.startsWith("jdbc:h2:"))
			return H2;
		if (url.startsWith("jdbc:postgresql:"))
			return POSTGRESQL;
		throw new InformException("Unsupported database URL: " + url);
	}
}
