package inform.agent.mtd.obj;

import inform.adt.collections.IntegerList;
import inform.agent.ServerSideHost;
import inform.agent.scripts.SSContext;
import inform.agent.scripts.Task;

import java.util.ArrayList;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

/**
 * Evaluates the DSL of a node into its content object. The DSL is JavaScript divided into
 * regions: a region begins with a line "//#region NAME" and ends with the next line
 * "//#endregion NAME" (or at the end of the text), NAME being the name or the title the region is
 * looked up by. Lines are counted from 1 over the whole DSL.
 */
public abstract class DslRuntime {
	protected final SSContext parentContext;
	protected final Task parentTask;
	protected final ServerSideHost ssHost;
	protected final double nodeId;
	protected final int nodeType;
	protected final String nodeName;
	protected final String dslContent;

	/**
	 * The scope the regions run in, while the content is evaluated.
	 */
	protected Scriptable topLevelScope = null;

	/**
	 * The DSL line where each region that extractRegions returned starts.
	 */
	protected final IntegerList offsets = new IntegerList(4);

	public DslRuntime(SSContext parentContext, Task parentTask, ServerSideHost ssHost, double nodeId,
			int nodeType, String nodeName, String dslContent) {
		this.parentContext = parentContext;
		this.parentTask = parentTask;
		this.ssHost = ssHost;
		this.nodeId = nodeId;
		this.nodeType = nodeType;
		this.nodeName = nodeName;
		this.dslContent = dslContent;
	}

	/**
	 * Evaluates the DSL and returns the content to store; text, when given, receives the text
	 * form of the content object. A failing script throws Rhino's exception, whose line is the
	 * DSL line.
	 */
	public byte[] evaluate(StringBuilder text) throws Exception {
		// The finally below exits the context on every path, including a failing script.
		createTopLevelScope();
		try {
			evaluateContent();
			// The content is taken before the text form, so a failure in getContent leaves text
			// untouched.
			byte[] content = getContent();
			DItem object = getObjectContent();
			if (text != null && object != null) {
				object.storeTextContent(0, text, 0, false);
			}
			return content;
		} finally {
			closeTopLevelScope();
		}
	}

	protected abstract void evaluateContent() throws Exception;

	protected abstract DItem getObjectContent();

	protected abstract byte[] getContent() throws Exception;

	/**
	 * The name of this kind of runtime.
	 */
	public abstract String getClassName();

	/**
	 * Enters a script context for this thread and creates the scope with the standard objects.
	 */
	protected void createTopLevelScope() {
		// Context.enter binds a context to this thread. Each call must be matched by exactly one
		// Context.exit on the same thread, and closeTopLevelScope does that.
		topLevelScope = Context.enter().initStandardObjects();
	}

	protected void closeTopLevelScope() {
		topLevelScope = null;
		Context.exit();
	}

	/**
	 * Runs each region of the DSL named name or title in the top-level scope, under sourceName,
	 * then the callback.
	 *
	 * @param publicIds the public identifiers of the design; regions neither read nor add to it
	 */
	protected void evaluateRegions(String name, String title, String sourceName, ArrayList<DProperty> publicIds,
			Runnable evaluated) {
		IntegerList lines = new IntegerList(4);
		ArrayList<String> regions = findRegions(dslContent, name, title, lines);
		// firstLines[index] belongs to regions.get(index): findRegions adds one line per region,
		// in the same order, to a fresh list.
		int[] firstLines = lines.toArray();
		for (int index = 0; index < regions.size(); index++) {
			// Passing the region's first DSL line makes Rhino report errors with lines of the
			// whole DSL rather than of the region.
			Context.getCurrentContext().evaluateString(topLevelScope, regions.get(index), sourceName, firstLines[index], null);
		}
		evaluated.run();
	}

	/**
	 * The text of the regions named name or title, one after the other; adds to lines the DSL line
	 * where each starts.
	 */
	protected String extractRegions(String text, String name, String title, IntegerList lines) {
		// The regions are joined with no separator, because each already ends with "\n". Example:
		// "a\n" and "b\n" give "a\nb\n". lines is added to, not cleared.
		return String.join("", findRegions(text, name, title, lines));
	}

	/**
	 * The value of a top-level variable (a Java object unwrapped), or null when it is not set.
	 */
	protected Object getJavaScriptObject(String name) {
		Object value = ScriptableObject.getProperty(topLevelScope, name);
		// NOT_FOUND means the variable was never declared, and undefined means it was declared but
		// not set. Both give null.
		if (value == Scriptable.NOT_FOUND || value instanceof Undefined) {
			return null;
		}
		return value instanceof Wrapper ? ((Wrapper)value).unwrap() : value;
	}

	private static ArrayList<String> findRegions(String text, String name, String title, IntegerList lines) {
		ArrayList<String> regions = new ArrayList<String>();
		// The -1 limit keeps trailing empty lines, so indexes count every line of the DSL.
		String[] dsl = text.split("\r\n|\r|\n", -1);
		for (int index = 0; index < dsl.length; index++) {
			if (!isMarker(dsl[index], "//#region", name, title)) {
				continue;
			}
			// The region's first line follows its marker: index + 1 counted from 1.
			lines.add(index + 2);
			StringBuilder region = new StringBuilder();
			// A region with no end marker runs to the last line. The outer loop's index++ steps
			// past the end marker. An end marker for either name or title closes the region.
			while (++index < dsl.length && !isMarker(dsl[index], "//#endregion", name, title)) {
				region.append(dsl[index]).append('\n');
			}
			regions.add(region.toString());
		}
		return regions;
	}

	private static boolean isMarker(String line, String marker, String name, String title) {
		line = line.trim();
		// The marker must be followed by whitespace, so "//#regionX" and a bare "//#region" are
		// not markers.
		if (!line.startsWith(marker) || line.length() == marker.length() || !Character.isWhitespace(line.charAt(marker.length()))) {
			return false;
		}
		String regionName = line.substring(marker.length()).trim();
		return regionName.equals(name) || regionName.equals(title);
	}
}
