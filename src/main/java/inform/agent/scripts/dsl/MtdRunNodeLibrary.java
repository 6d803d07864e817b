package inform.agent.scripts.dsl;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * The script library of a run-node module's DSL, registered in its top-level scope under its
 * class name.
 */
public class MtdRunNodeLibrary extends ScriptableObject {

	public MtdRunNodeLibrary(Scriptable scope) {
		setParentScope(scope);
		// With the scope's Object prototype, scripts see the standard Object methods on this
		// library.
		setPrototype(ScriptableObject.getObjectPrototype(scope));
	}

	@Override
	public String getClassName() {
		return "MtdRunNodeLibrary";
	}
}
