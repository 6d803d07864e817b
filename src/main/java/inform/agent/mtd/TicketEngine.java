/*
 * Issues short-lived access tickets for node requests and stores them in the metabase tickets
 * table. getNewTicket builds a Ticket from the client's address, user and session, bumps a shared
 * counter and inserts the row with a random MD5-based key. findTicket later matches node, op code
 * and key against rows younger than a minute. deleteExpireAndObsoleteTickets removes a used ticket
 * and, when the counter has flagged it, every row older than half an hour. H2 compares ages in
 * seconds, other databases in fractional days.
 */
package inform.agent.mtd;

import inform.adt.taggedio.TaggedWriter;
import inform.agent.Core;
import inform.agent.db.connect.Connector;
import inform.agent.db.connect.DatabaseCaps;
import inform.agent.db.connect.DatabaseConnection;
import inform.agent.db.connect.DatabaseType;
import inform.agent.db.connect.PreparedStatement;
import inform.agent.db.connect.ResultSet;
import inform.agent.net.Client;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class TicketEngine {
	
	public static final int TICKET_EXPIRE_INTERVAL_SENONDS = 60; //time interval in seconds to check open node request from Ticket
	/**
	 * Fraction of a day for databases whose daysBetween yields days: 60 / 86400 ≈ 0.000694.
	 */
	public static final double TICKET_EXPIRE_INTERVAL = TICKET_EXPIRE_INTERVAL_SENONDS / (3600d*24d); //time interval to check open node request from Ticket
	public static final int TICKET_OBSOLETE_INTERVAL_SENONDS = 1800; //Time interval in seconds for which ticket is not deleted while it is used.
	public static final double TICKET_OBSOLETE_INTERVAL = TICKET_OBSOLETE_INTERVAL_SENONDS / (3600d*24d); //Time interval for which ticket is not deleted while it is used.
	/**
	 * Every eighth ticket issued flags the next deletion call to also purge obsolete rows; see
	 * prepareDeletingTickets.
	 */
	public static final int TICKET_DELETE_COUNTER = 8;
	public static final int OPEN_NODE_CODE = 1;
	/**
	 * Created by the first prepareDeletingTickets call; while it is null, insert refuses to write.
	 * Its current value is mixed into each key.
	 */
	private static AtomicInteger ticketCounter = null;
	private static final SecureRandom RANDOM = new SecureRandom();
	
	public static class Ticket {
		
		private final double _nodeId;
		private final String _ipAddress;
		private final int _opCode;
		private final double _userId;
		private final double _sessionId;
		
		private String _key;
		
		
		/**
		 * Takes the requester's IP from the client session socket, plus its user and session ids;
		 * the key stays null until insert builds it.
		 */
		Ticket(double nodeId, int code, Client client) {
			_nodeId = nodeId;
			_ipAddress = client.getSession().socketAddress().getAddress().getHostAddress();
			_opCode = code;
			_userId = client.getUserId();
			_sessionId = client.getSessionId();
		}		
		
		/**
		 * Returns false without writing when no ticket has been counted yet, or when executing or
		 * committing fails, after a rollback whose own errors are only logged. Binding and digest
		 * lookup failures propagate instead. CREATION_TIME comes from the database clock, so the
		 * age checks in findTicket and the delete query share one time source.
		 */
		public boolean insert(DatabaseConnection connection) throws SQLException, NoSuchAlgorithmException {  
			if (ticketCounter==null) return false;
			DatabaseCaps caps = connection.getDescriptor().getDatabaseType().caps();
			String sql = "insert into "+MetadataNodeReader.mtdTicketsTableName+" ("
					+"ID, IP_ADDRESS, OP_CODE, NODE_ID, USER_ID, SESSION_ID, " +
					"KEY, CREATION_TIME) " +
					"values (?, ?, ?, ?, ?, ?, ?,"+caps.currentDateTime()+")";
			// The key digests the row id, the counter value and 16 random bytes, so two tickets
			// with equal ids or counters still differ through the salt.
			double genID = Core.generateId();
			String message = String.valueOf(genID);
			MessageDigest md5 = MessageDigest.getInstance("md5");
			md5.update(message.getBytes(TaggedWriter.ANSI));
			message = String.valueOf(ticketCounter.intValue());
			md5.update(message.getBytes(TaggedWriter.ANSI));
			// unpredictable part of the key
			byte[] salt = new byte[16];
			RANDOM.nextBytes(salt);
			md5.update(salt);
			_key = Core.base64ToStr(md5.digest()).replaceAll("\\+", "_");			
			PreparedStatement statement = connection.prepareStatement("TicketEngine.insertLock", sql);			
			try {				
				statement.setDouble(1, genID);
				statement.setString(2, _ipAddress);
				statement.setInt(3, _opCode);
				statement.setDouble(4, _nodeId);
				statement.setDouble(5, _userId);
				statement.setDouble(6, _sessionId);
				statement.setString(7, _key);
				try {
					statement.executeUpdate(connection.getSSContext());
					connection.commit();
				} 
				catch (SQLException e) {
					Core.logger.error(null, e);
					try {
						connection.rollback();						
					}
					catch (Throwable t) {
						Core.logger.error(null, t);					
					}
					return false;
				}
				return true;
			}
			finally {
				statement.close();
			}			
		}
		
		
		public double getNodeId() {
			return _nodeId;
		}
		
		public String getIpAddress() {
			return _ipAddress;
		}
		
		public String getKey() {
			return _key;
		}
		
		public int getOpCode() {
			return _opCode;
		}
		
		public double getUserId() {
			return _userId;
		}
		
		public double getSessionId() {
			return _sessionId;
		}

	}
	
	
	/**
	 * Synchronized so counting and inserting one ticket do not interleave with another caller's.
	 * Returns null when insert reports failure; the connection is closed either way.
	 */
	public static synchronized Ticket getNewTicket(double nodeId, int code, Client client) throws SQLException, NoSuchAlgorithmException {
		Connector.Metabase connector = new Connector.Metabase();   
		try {
			Ticket ticket = new Ticket(nodeId, code, client);			
			// Must run before insert: it creates the counter that insert requires, so even the
			// first ticket is accepted.
			prepareDeletingTickets();			
			if (!ticket.insert(connector.connection())) {
				return null;
			}
			return ticket;
		}
		finally {
			connector.close();
		}		
	}
	
	/**
	 * 
	 * @param nodeId - node id
	 * @param code - node request type
	 * @param key - key
	 * @return - ArrayList of ticket fields
	 * @throws SQLException
	 */
	public static ArrayList<Double> findTicket(double nodeId, int code, String key) throws SQLException {
		// The result is empty when the key is null or empty or no row matches; otherwise it holds
		// ID then USER_ID of the newest matching row.
		ArrayList<Double> res = new ArrayList<Double>();
		if (key==null || key.isEmpty()) return res;
		Connector.Metabase connector = new Connector.Metabase();   
		try {
			DatabaseConnection connection = connector.connection();			
			DatabaseCaps caps = connection.getDescriptor().getDatabaseType().caps();
			StringBuilder sql = new StringBuilder();	
			sql.append("select ");
			// Each database type places its own one-row limit at the start or the end of the
			// query; the builder returned by fetchLimitEnding replaces sql.
			caps.fetchLimitBeginning(1, sql);
			sql.append("ID").append(',');
			sql.append("USER_ID");
			sql.append(" from ").append(MetadataNodeReader.mtdTicketsTableName);
			sql.append(" where ").append("NODE_ID").append("=?");
			sql.append(" and ").append("OP_CODE").append("=?");
			sql.append(" and ").append("KEY").append("=?");
			sql.append(" and ((");
			// H2 gets DATEDIFF in seconds, bound to 60 below; other types use daysBetween, bound
			// to the day fraction, so the bound parameter must follow the same branch. Example: a
			// ticket made 45 seconds ago gives 45 < 60 on H2, or about 0.00052 < 0.00069 days
			// elsewhere.
			if (connection.getDescriptor().getDatabaseType()==DatabaseType.H2)
				sql.append("DATEDIFF('SECOND', ").append("CREATION_TIME").append(", ").append(caps.currentDateTime()).append(")");
			else
				caps.daysBetween(sql, caps.currentDateTime(), "CREATION_TIME");			
			sql.append(") < ?)");		
			sql.append(" order by ").append("CREATION_TIME").append(" desc");
			sql = caps.fetchLimitEnding(1, sql);				
			PreparedStatement statement = connection.prepareStatement("TicketEngine.findTicket", sql.toString());
			try {
				statement.setDouble(1, nodeId); 
				statement.setInt(2, code);
				statement.setString(3, key);
				if (connection.getDescriptor().getDatabaseType()==DatabaseType.H2)
					statement.setDouble(4, TICKET_EXPIRE_INTERVAL_SENONDS);
				else
					statement.setDouble(4, TICKET_EXPIRE_INTERVAL);
				ResultSet rs = statement.executeQuery(connection.getSSContext()); 
				try {
					if (rs.next()) {							
						res.add(rs.getAsDouble(1));
						res.add(rs.getAsDouble(2));
					}
				}
				finally {
					rs.close();
				}
			}
			finally {
				statement.close();
			}			
		}
		finally {
			connector.close();
		}
		return res;
	}
	
	/**
	 * delete the ticket with the given id and, periodically, tickets created more than TICKET_OBSOLETE_INTERVAL ago
	 * @param pid - id of the ticket to delete
	 * @throws SQLException
	 */	
	public static void deleteExpireAndObsoleteTickets(double pid) throws SQLException {
		// Always deletes the row whose id is pid; the obsolete-row clause is added only when the
		// shared flag is set, and reading the flag clears it, so one call sweeps per flag.
		Connector.Metabase connector = new Connector.Metabase();   
		try {
			DatabaseConnection connection = connector.connection();			
			DatabaseCaps caps = connection.getDescriptor().getDatabaseType().caps();
			StringBuilder sql = new StringBuilder();
			sql.append("delete from ");		
			sql.append(MetadataNodeReader.mtdTicketsTableName).append(" where (");
			sql.append("ID").append("=?)");
			boolean withOldTickets = false;
			if (deletingTickets) {
				withOldTickets = true;
				deletingTickets = false;
			}
			if (withOldTickets) {
				// Age is measured as in findTicket: seconds against 1800 on H2, days against about
				// 0.0208 elsewhere.
				sql.append(" or ((");
				if (connection.getDescriptor().getDatabaseType()==DatabaseType.H2)
					sql.append("DATEDIFF('SECOND', ").append("CREATION_TIME").append(", ").append(caps.currentDateTime()).append(")");
				else				
					caps.daysBetween(sql, caps.currentDateTime(), "CREATION_TIME");
				sql.append(") > ?)");
			}
			PreparedStatement statement = connection.prepareStatement("TicketEngine.deleteObsoleteTickets", sql.toString());
			try {
				statement.setDouble(1, pid);
				if (withOldTickets) {
					if (connection.getDescriptor().getDatabaseType()==DatabaseType.H2)
						statement.setDouble(2, TICKET_OBSOLETE_INTERVAL_SENONDS);
					else
						statement.setDouble(2, TICKET_OBSOLETE_INTERVAL);
				}
				statement.executeUpdate(connection.getSSContext());
			}
			finally {
				statement.close();
			}
			connection.commit();
		}
		finally {
			connector.close();
		}
	}
	
	/**
	 * Called once per new ticket. The first call creates the counter and sets the flag so the
	 * first deletion also sweeps. Afterwards a set flag stays set until a deletion consumes it,
	 * and a clear flag is set when the count reaches a multiple of eight. Example: flag consumed
	 * after ticket 3, tickets 4 to 7 leave it clear, ticket 8 sets it.
	 */
	private synchronized static void prepareDeletingTickets() {
		if (ticketCounter==null) {
			ticketCounter = new AtomicInteger(0);
			deletingTickets = true;
		}
		ticketCounter.incrementAndGet();
		if (deletingTickets)
			return;
		deletingTickets = (ticketCounter.intValue() % TICKET_DELETE_COUNTER)==0;
	}
	
	private static boolean deletingTickets = false;

}
