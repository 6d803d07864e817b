/*
 * Holds a connection URL together with the database kind that DatabaseType.fromUrl derives from it
 * once, in the constructor.
 */
package inform.agent.db.connect;

/**
 * What a connection is connected to.
 */
public class DatabaseDescriptor {
	private final String url;
	private final DatabaseType databaseType;

	public DatabaseDescriptor(String url) {
		this.url = url;
		databaseType = DatabaseType.fromUrl(url);
	}

	public String getUrl() {
		return url;
	}

	public DatabaseType getDatabaseType() {
		return databaseType;
	}
}
