/*
 * Checks the metabase connection against an H2 memory database and, when TEST_PG_URL is set,
 * PostgreSQL. Ticket rows are inserted, the record of applied schemas is cleared so the schema is
 * applied again over existing rows, and a query built through the database's caps is run to check
 * the newest row, day differences in both orders and the request profile.
 */
package inform.agent.db.connect;

import static org.junit.Assert.*;

import inform.agent.Core;
import inform.agent.scripts.SSContext;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.junit.Assume;
import org.junit.Test;

public class MetabaseTest {

	/** Points the metabase at a new H2 memory database, or at the PostgreSQL server of TEST_PG_URL. */
	public static boolean useMetabase(boolean postgres) {
		// The nanoTime suffix gives each call a new H2 database; DB_CLOSE_DELAY=-1 keeps it alive
		// between connections, and NON_KEYWORDS=KEY lets KEY serve as a name.
		String url = postgres ? System.getenv("TEST_PG_URL") : "jdbc:h2:mem:m" + System.nanoTime() + ";DB_CLOSE_DELAY=-1;NON_KEYWORDS=KEY";
		// Without TEST_PG_URL the setting is left as it was and false is returned.
		if (url != null)
			Core.settings.setProperty("metabase.url", url);
		return url != null;
	}

	/** Runs a statement on the metabase, with the schema applied. */
	public static void sql(String sql, Object... params) throws SQLException {
		// Opening and closing a Metabase connection first applies the schema; the statement then
		// runs on a plain JDBC connection with an empty password.
		Connector.Metabase metabase = new Connector.Metabase();
		metabase.connection();
		metabase.close();
		try (Connection c = DriverManager.getConnection(Core.setting("metabase.url"), Core.setting("metabase.user"), "");
				java.sql.PreparedStatement st = c.prepareStatement(sql)) {
			// JDBC parameters are numbered from 1.
			for (int i = 0; i < params.length; i++)
				st.setObject(i + 1, params[i]);
			st.executeUpdate();
		}
	}

	public static Timestamp ago(int seconds) {
		// The long literal keeps the product in long, so large second counts do not wrap.
		return new Timestamp(System.currentTimeMillis() - seconds * 1000L);
	}

	@Test
	public void h2() throws Exception {
		useMetabase(false);
		schemaAndCaps();
	}

	@Test
	public void postgres() throws Exception {
		// A missing server skips the test instead of failing it.
		Assume.assumeTrue("TEST_PG_URL is not set", useMetabase(true));
		schemaAndCaps();
	}

	private void schemaAndCaps() throws Exception {
		double id = Core.generateId();
		// Two rows with ids id+1 and id+2, both under node id, made one and two days ago.
		for (int days = 1; days <= 2; days++)
			sql("insert into MTD_TICKETS values (?, '', 1, ?, 0, 0, 'k', ?)", id + days, id, ago(days * 86400));
		// The schema again, on tables that hold rows.
		Connector.Metabase.schemaApplied.clear();
		Connector.Metabase metabase = new Connector.Metabase();
		try {
			DatabaseConnection c = metabase.connection();
			DatabaseCaps caps = c.getDescriptor().getDatabaseType().caps();
			StringBuilder sql = new StringBuilder("select ");
			// The limit is set at both ends of the query so each database can place it where its
			// syntax needs; fetchLimitEnding returns the builder to use.
			caps.fetchLimitBeginning(1, sql);
			sql.append("ID, ");
			caps.daysBetween(sql, caps.currentDateTime(), "CREATION_TIME");
			sql.append(", ");
			// Both argument orders are asserted below to give about 1 for the row made a day ago.
			caps.daysBetween(sql, "CREATION_TIME", caps.currentDateTime());
			sql.append(" from MTD_TICKETS where NODE_ID=? order by CREATION_TIME desc");
			sql = caps.fetchLimitEnding(1, sql);
			PreparedStatement st = c.prepareStatement("test", sql.toString());
			st.setDouble(1, id);
			SSContext context = new SSContext();
			ResultSet rs = st.executeQuery(context);
			assertTrue(rs.next());
			// Newest first with a limit of 1 picks the row from one day ago, id+1.
			assertEquals(id + 1, rs.getAsDouble(1), 0);
			assertEquals(1, rs.getAsDouble(2), 0.001);
			assertEquals(1, rs.getAsDouble(3), 0.001);
			assertFalse(rs.next());
			StringBuilder profile = new StringBuilder();
			context.getProfile().getProfile(profile);
			// The profile must count one request and one fetched record.
			assertTrue(profile.toString(), profile.toString().matches("(?s).*request count: 1\n.*record count:  1\n.*"));
		}
		finally {
			metabase.close();
		}
	}
}
