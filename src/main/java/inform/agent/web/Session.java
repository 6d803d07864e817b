package inform.agent.web;

import inform.agent.Core;

import java.net.InetSocketAddress;

/**
 * A web client's session: the address of its latest request, its user and an id of its own.
 */
public class Session {

	/**
	 * A signed-in user.
	 */
	public static class User {
		private final double id;

		public User(double id) {
			this.id = id;
		}

		public double getId() {
			return id;
		}
	}

	/**
	 * Set once when the session is created and never changed after that.
	 */
	private final double id = Core.generateId();
	/**
	 * Volatile, so an address or user set on one request thread is seen by the next request
	 * without locking.
	 */
	private volatile InetSocketAddress socketAddress;
	private volatile User user;

	public Session(InetSocketAddress socketAddress) {
		this.socketAddress = socketAddress;
	}

	public double getId() {
		return id;
	}

	public InetSocketAddress socketAddress() {
		return socketAddress;
	}

	public void setSocketAddress(InetSocketAddress socketAddress) {
		this.socketAddress = socketAddress;
	}

	/**
	 * Null until the session has a user.
	 */
	public User user() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
