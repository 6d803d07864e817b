package inform.agent.mtd.obj;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * The parameters of a datamodel, one named typed value (a DPropertyValue) each. A script gives
 * them as an array of objects { name: "from", type: "Date", value: "01.01.2024" }, the type being
 * a DPropertyValue.Type name (in any case).
 */
public class DParameters extends DObject {
	/**
	 * Whose parameters these are.
	 */
	public enum Kind {
		Client
	}

	protected final Kind kind;

	public DParameters(DProperty object, Kind kind) {
		super(object, "parameters", 2);
		this.kind = kind;
	}

	private void clear() {
		properties.clear();
		propertyByName.clear();
	}

	/**
	 * A script array replaces the parameters; each element must name its parameter and give a
	 * known type. A parameter without a value has no type either (DPropertyValue's rule for null).
	 */
	public void loadScriptValue(Object obj) {
		if (!(obj instanceof NativeArray)) {
			throw new IllegalArgumentException("\"" + name + "\" takes an array, not " + obj);
		}
		// Old parameters are dropped first, so a bad element leaves only the ones before it.
		clear();
		for (Object item : (NativeArray)obj) {
			if (!(item instanceof Scriptable)) {
				throw new IllegalArgumentException("A parameter is an object with a name, a type and a value, not " + item);
			}
			Scriptable parameter = (Scriptable)item;
			// The new value adds itself to this object; a missing type gives "Unknown parameter
			// type null".
			DPropertyValue value = new DPropertyValue(this, scriptString(parameter, "name"), 0,
					typeByName(scriptString(parameter, "type")));
			Object v = ScriptableObject.getProperty(parameter, "value");
			// A missing value and undefined both become null.
			value.loadScriptValue(v == Scriptable.NOT_FOUND || v instanceof Undefined ? null : v);
		}
	}

	private static String scriptString(Scriptable object, String name) {
		Object value = ScriptableObject.getProperty(object, name);
		// Null only for an absent key; a present null or undefined goes through Context.toString.
		return value == Scriptable.NOT_FOUND ? null : Context.toString(value);
	}

	private static DPropertyValue.Type typeByName(String typeName) {
		for (DPropertyValue.Type type : DPropertyValue.Type.values()) {
			if (type.name().equalsIgnoreCase(typeName)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unknown parameter type " + typeName);
	}

	/**
	 * Replaces the parameters with copies of a source's.
	 */
	protected void doAssign(DItem source) {
		if (checkAssignType(source, DParameters.class)) {
			copyParameters(this, (DParameters)source);
		}
	}

	/**
	 * Replaces the target's parameters with copies (name, type and value) of the source's; they
	 * have no fixed names to copy by.
	 */
	static void copyParameters(DObject target, DObject source) {
		target.properties.clear();
		target.propertyByName.clear();
		for (DProperty p : source.properties) {
			// Every property must be a DPropertyValue, or the cast throws ClassCastException.
			DPropertyValue parameter = (DPropertyValue)p;
			// The new value adds itself to the target, and assign then copies the source's value.
			new DPropertyValue(target, parameter.name, parameter.propOptions, parameter.getType()).assign(parameter);
		}
	}
}
