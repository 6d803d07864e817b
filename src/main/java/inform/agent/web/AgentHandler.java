package inform.agent.web;

import inform.adt.InformException;
import inform.adt.NumberConverter;
import inform.adt.taggedio.TaggedReader;
import inform.agent.Core;
import inform.agent.db.connect.Connector;
import inform.agent.db.connect.DatabaseConnection;
import inform.agent.db.connect.PreparedStatement;
import inform.agent.mtd.MetadataNodeReader;
import inform.agent.mtd.MtdEngine;
import inform.agent.mtd.TicketEngine;
import inform.agent.mtd.nodes.BasicNode;
import inform.agent.mtd.nodes.ExtFilesNode;
import inform.agent.mtd.nodes.Node;
import inform.agent.mtd.obj.DItem;
import inform.agent.mtd.obj.report.DReportComponents;
import inform.agent.mtd.obj.runnode.DRunNodeModule;
import inform.agent.mtd.obj.runnode.DslRuntimeRunNodeModule;
import inform.agent.net.Client;
import inform.agent.scripts.Task;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Request;
import org.mozilla.javascript.RhinoException;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.server.session.SessionHandler;

/**
 * The agent's web routes. A route answers the requests of one method whose path starts with its
 * prefix. An InformException is answered 404 with its message, anything else 500.
 */
public class AgentHandler extends AbstractHandler {

	public interface Route {
		/**
		 * @param path - the request path after the route's prefix
		 */
		void handle(String path, HttpServletRequest req, HttpServletResponse resp, Session session) throws Exception;
	}

	/**
	 * Insertion order is the order handle tries the routes. Adding the same method and prefix
	 * again replaces the route in its old place.
	 */
	private final Map<String, Route> routes = new LinkedHashMap<String, Route>();

	public AgentHandler() {
		route("GET", "/ticket/", this::ticket);
		route("GET", "/open/", this::open);
		route("GET", "/extfiles/", (path, req, resp, session) -> {
			// Example: "12/a/b.png" gives node "12" and relative path "a/b.png". "12" alone gives
			// an empty relative path.
			String[] p = path.split("/", 2);
			answer(resp, ExtFilesNode.getFileContent(extFilesNode(p[0]), p.length > 1 ? p[1] : ""), path);
		});
		route("GET", "/blob/", (path, req, resp, session) -> {
			// With limit 3, any further slashes stay in the last part. Example: "1/2/3/4" gives
			// "1", "2" and "3/4".
			String[] p = path.split("/", 3);
			if (p.length < 3)
				throw new InformException("Expected /blob/{tableId}/{rowId}/{fieldId}");
			ExtFilesNode.getFileContentFromBlob(p[0], p[1], p[2], resp, req, session);
		});
		route("GET", "/blobfiles/", (path, req, resp, session) -> {
			String[] p = path.split("/", 2);
			answer(resp, ExtFilesNode.getFileContentRelBlob(p[0], p.length > 1 ? p[1] : ""), path);
		});
		route("POST", "/script", (path, req, resp, session) -> {
			// The body is read whole as UTF-8, and the result is answered as plain text.
			String script = new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			Task task = new Task(new WebServerSideHost(0, session.user(), ((Request)req).getConnection()));
			answer(resp, task.execute(script).getBytes(StandardCharsets.UTF_8), null);
		});
		route("GET", "/mtd/", this::mtd);
		route("PUT", "/mtd/", this::putMtd);
	}

	/**
	 * Adds a route; the first one whose method and prefix match answers.
	 */
	public void route(String method, String prefix, Route route) {
		// The key joins method and prefix with a space. handle splits it at the first space, so
		// the method must not contain one.
		routes.put(method + " " + prefix, route);
	}

	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// Marked handled before routing, so no other handler answers, even when no route matches.
		baseRequest.setHandled(true);
		try {
			for (Map.Entry<String, Route> e : routes.entrySet()) {
				String[] key = e.getKey().split(" ", 2);
				if (key[0].equals(req.getMethod()) && target.startsWith(key[1])) {
					// The route gets only the rest of the target. Example: "/open/5/" gives "5/".
					e.getValue().handle(target.substring(key[1].length()), req, resp, session(req));
					return;
				}
			}
			error(resp, HttpServletResponse.SC_NOT_FOUND, "No route for " + req.getMethod() + " " + target);
		}
		catch (InformException e) {
			error(resp, HttpServletResponse.SC_NOT_FOUND, e.getMessage());
		}
		catch (Exception e) {
			Core.logger.error(null, e);
			// The full exception goes to the log, and the client gets only its toString.
			error(resp, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.toString());
		}
	}

	/**
	 * GET /ticket/{nodeId}?user={userId}: the key of a new ticket to open the node. The user
	 * parameter stands in for the sign-in service.
	 */
	private void ticket(String path, HttpServletRequest req, HttpServletResponse resp, Session session) throws Exception {
		String user = req.getParameter("user");
		// When given, the parameter replaces the session's user on every request.
		if (user != null)
			session.setUser(new Session.User(Double.parseDouble(user)));
		if (session.user() == null) {
			error(resp, HttpServletResponse.SC_FORBIDDEN, "No user");
			return;
		}
		// A path that is not a number throws NumberFormatException, which is answered 500, not
		// 404.
		TicketEngine.Ticket ticket = TicketEngine.getNewTicket(Double.parseDouble(path), TicketEngine.OPEN_NODE_CODE, new Client(session));
		if (ticket == null)
			throw new IllegalStateException("The ticket was not stored");
		answer(resp, ticket.getKey().getBytes(StandardCharsets.UTF_8), null);
	}

	/**
	 * GET /open/{nodeId}/?key={key}: the node's executable, once per ticket; the session takes
	 * the ticket's user. GET /open/{nodeId}/{relPath}: a file beside the executable.
	 */
	private void open(String path, HttpServletRequest req, HttpServletResponse resp, Session session) throws Exception {
		String[] p = path.split("/", 2);
		// Example: "5/" gives node "5" and an empty relPath, which is the executable.
		// "5/img/a.png" asks for a file beside it.
		String relPath = p.length > 1 ? p[1] : "";
		if (relPath.isEmpty()) {
			double nodeId = Double.parseDouble(p[0]);
			// A missing key parameter is passed on as null. A match yields two values: the first
			// goes to the cleanup, and the second is the user id.
			ArrayList<Double> ticket = TicketEngine.findTicket(nodeId, TicketEngine.OPEN_NODE_CODE, req.getParameter("key"));
			if (ticket.isEmpty()) {
				error(resp, HttpServletResponse.SC_FORBIDDEN, "The ticket is refused");
				return;
			}
			TicketEngine.deleteExpireAndObsoleteTickets(ticket.get(0));
			session.setUser(new Session.User(ticket.get(1)));
		}
		// A ticket is checked only when relPath is empty, and a refused one has already returned.
		answer(resp, ExtFilesNode.getFileContentRel(extFilesNode(p[0]), relPath), relPath);
	}

	/**
	 * GET /mtd/{nodeId}: the text form of the node's content, for the node types that have a root
	 * class.
	 */
	private void mtd(String path, HttpServletRequest req, HttpServletResponse resp, Session session) throws Exception {
		double nodeId = Double.parseDouble(path);
		// Only node classes that are BasicNode pass the cast. Others throw ClassCastException,
		// answered 500.
		BasicNode node = (BasicNode)existingNode(nodeId);
		DItem content;
		switch (node.getType()) {
		case Node.TYPE_REPORT: {
			DReportComponents components = new DReportComponents(null, 0, "MtdReport");
			components.loadTaggedContent(new TaggedReader(node.getContent()), null, null);
			// afterLoad runs once the whole stream is read, before the text form is built.
			components.afterLoad();
			content = components;
			break;
		}
		case Node.TYPE_RUN_NODE: {
			DRunNodeModule module = new DRunNodeModule();
			module.loadTaggedContent(new TaggedReader(node.getContent()));
			content = module;
			break;
		}
		default:
			throw new InformException("Node " + NumberConverter.doubleToString(nodeId) + " has no text form");
		}
		StringBuilder text = new StringBuilder();
		content.storeTextContent(0, text, 0, false);
		answer(resp, text.toString().getBytes(StandardCharsets.UTF_8), null);
	}

	/**
	 * PUT /mtd/{nodeId}: evaluates the body as a run-node module's DSL, stores the module as the
	 * node's content (creating the node, named by its id, when it is absent) and answers the
	 * module's text form. A DSL whose script fails is refused (400) with the error and its line.
	 */
	private void putMtd(String path, HttpServletRequest req, HttpServletResponse resp, Session session) throws Exception {
		double nodeId = Double.parseDouble(path);
		Node node = MtdEngine.getNode(nodeId);
		// An existing node of another type is refused before the body is read. An absent node is
		// created on store.
		if (node != null && node.getType() != Node.TYPE_RUN_NODE)
			throw new InformException("Node " + NumberConverter.doubleToString(nodeId) + " is not a run-node module");
		String name = node != null ? node.getName() : NumberConverter.doubleToString(nodeId);
		String dsl = new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		Task task = new Task(new WebServerSideHost(nodeId, session.user(), ((Request)req).getConnection()));
		StringBuilder text = new StringBuilder();
		byte[] content;
		try {
			// Evaluation finishes before anything is stored, so a failing DSL leaves the node
			// unchanged.
			content = new DslRuntimeRunNodeModule(task.getSSContext(), task, task.getHost(), nodeId, Node.TYPE_RUN_NODE, name, dsl).evaluate(text);
		}
		catch (RhinoException e) {
			// Regions run with their first DSL line, so lineNumber counts lines of the body as
			// sent.
			error(resp, HttpServletResponse.SC_BAD_REQUEST, "DSL line " + e.lineNumber() + ": " + e.details());
			return;
		}
		catch (IllegalArgumentException e) {
			error(resp, HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
			return;
		}
		// A node is created only when it was absent at the start of this request.
		storeRunNode(nodeId, name, content, node == null);
		answer(resp, text.toString().getBytes(StandardCharsets.UTF_8), null);
	}

	/**
	 * Stores the content of a run-node module, into a new node when create is set.
	 */
	private static void storeRunNode(double id, String name, byte[] content, boolean create) throws Exception {
		Connector.Metabase connector = new Connector.Metabase();
		try {
			DatabaseConnection connection = connector.connection();
			// CONTENT and ID are parameters 1 and 2 in both statements, so only the insert sets 3
			// and 4.
			PreparedStatement statement = connection.prepareStatement("AgentHandler.storeRunNode", create
				? "insert into " + MetadataNodeReader.mtdNodesTableName + " (CONTENT, ID, NODE_TYPE, NAME) values (?, ?, ?, ?)"
				: "update " + MetadataNodeReader.mtdNodesTableName + " set CONTENT=? where ID=?");
			try {
				statement.setBytes(1, content);
				statement.setDouble(2, id);
				if (create) {
					statement.setInt(3, Node.TYPE_RUN_NODE);
					statement.setString(4, name);
				}
				statement.executeUpdate(connection.getSSContext());
				// The commit comes before the statement and connector are closed by the finally
				// blocks.
				connection.commit();
			}
			finally {
				statement.close();
			}
		}
		finally {
			connector.close();
		}
	}

	private static Node existingNode(double nodeId) throws Exception {
		Node node = MtdEngine.getNode(nodeId);
		if (node == null)
			throw new InformException("Node " + NumberConverter.doubleToString(nodeId) + " not found");
		return node;
	}

	private static ExtFilesNode extFilesNode(String id) throws Exception {
		double nodeId = Double.parseDouble(id);
		Node node = existingNode(nodeId);
		if (!(node instanceof ExtFilesNode))
			throw new InformException("Node " + NumberConverter.doubleToString(nodeId) + " is not an external-files node");
		return (ExtFilesNode)node;
	}

	/**
	 * The session of the request's HTTP session, with the address of this request.
	 */
	private static Session session(HttpServletRequest req) {
		// true creates the HTTP session on a client's first request.
		HttpSession httpSession = req.getSession(true);
		InetSocketAddress address = new InetSocketAddress(req.getRemoteAddr(), req.getRemotePort());
		// Locking the HTTP session keeps two concurrent first requests from each creating a
		// Session.
		synchronized (httpSession) {
			Session session = (Session)httpSession.getAttribute(Session.class.getName());
			if (session == null) {
				session = new Session(address);
				httpSession.setAttribute(Session.class.getName(), session);
			}
			else
				session.setSocketAddress(address);
			return session;
		}
	}

	/**
	 * Answers the content, typed by the file name when it tells, else by the content; with no type
	 * found the browser tells it.
	 */
	public static void answer(HttpServletResponse resp, byte[] content, String fileName) throws IOException {
		// Without a file name the answer is the agent's own text. Example: "a.png" gives
		// image/png.
		String type = fileName == null ? "text/plain; charset=utf-8" : URLConnection.guessContentTypeFromName(fileName);
		if (type == null)
			type = URLConnection.guessContentTypeFromStream(new java.io.ByteArrayInputStream(content));
		// When no type is found, no Content-Type is set.
		if (type != null)
			resp.setContentType(type);
		resp.setStatus(HttpServletResponse.SC_OK);
		resp.getOutputStream().write(content);
	}

	public static void error(HttpServletResponse resp, int status, String message) throws IOException {
		// Once committed, status and headers have been sent, so the error is dropped and the
		// partial answer stands.
		if (resp.isCommitted())
			return;
		// reset drops the status, headers and buffered body that a route set before failing.
		resp.reset();
		resp.setStatus(status);
		resp.setContentType("text/plain; charset=utf-8");
		resp.getOutputStream().write(message.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Starts Jetty with this handler on the port (0 for a free one), on the host or on all
	 * addresses when it is null.
	 */
	public static Server start(String host, int port) throws Exception {
		Server server = new Server();
		SelectChannelConnector connector = new SelectChannelConnector();
		// A null host listens on all addresses.
		connector.setHost(host);
		connector.setPort(port);
		server.addConnector(connector);
		// The session handler wraps the routes so that req.getSession works inside them.
		SessionHandler sessions = new SessionHandler();
		sessions.setHandler(new AgentHandler());
		server.setHandler(sessions);
		try {
			server.start();
		}
		catch (Exception e) {
			// Threads already started would keep the process alive, for instance when the port is taken.
			server.stop();
			throw e;
		}
		return server;
	}
}
