package inform.agent.net;

import inform.agent.web.Session;

/**
 * The client of a request, as the ticket engine sees it.
 */
public class Client {
	private final Session session;

	public Client(Session session) {
		this.session = session;
	}

	public Session getSession() {
		return session;
	}

	/**
	 * 0 while the session has no user.
	 */
	public double getUserId() {
		Session.User user = session.user();
		return user != null ? user.getId() : 0;
	}

	public double getSessionId() {
		// Read from the session on each call, so it follows the current session.
		return session.getId();
	}
}
