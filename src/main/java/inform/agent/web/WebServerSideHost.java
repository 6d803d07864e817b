package inform.agent.web;

import inform.agent.CancelRequestException;
import inform.agent.ServerSideHost;

import org.eclipse.jetty.server.AbstractHttpConnection;

/**
 * Server-side work done for a web request: the request is cancelled once its connection is
 * closed.
 */
public class WebServerSideHost extends ServerSideHost {
	private final double nodeId;
	private final Session.User user;
	private final AbstractHttpConnection connection;

	public WebServerSideHost(double nodeId, Session.User user, AbstractHttpConnection connection) {
		this.nodeId = nodeId;
		this.user = user;
		this.connection = connection;
	}

	public double getNodeId() {
		return nodeId;
	}

	public Session.User getUser() {
		return user;
	}

	/**
	 * The base idle work runs first; then the request is cancelled by throwing once the client's
	 * connection is closed.
	 */
	@Override
	public void idle() {
		super.idle();
		// A host with a null connection is never cancelled here.
		if (connection != null && !connection.getEndPoint().isOpen())
			throw new CancelRequestException();
	}
}
