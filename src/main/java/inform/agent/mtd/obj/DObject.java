package inform.agent.mtd.obj;

import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * A property made of named properties. Its tagged form is a nested stream; tags that no loader
 * knows are kept as unhandled items and written back after the known ones.
 */
public class DObject extends DProperty {
	/**
	 * Items whose tags no loader read, in the order read, so that a load and store loses none of
	 * them.
	 */
	protected final List<RawObject> unhandledItems = new ArrayList<RawObject>();

	/**
	 * The script constructor that makes this object in the text form, or null for a plain object.
	 */
	public String dsl = null;

	public DObject() {
		super();
	}

	public DObject(DProperty object, String name, int propOptions) {
		super(object, name, propOptions);
	}

	/**
	 * Default when every storable property is default and no unknown tag is kept.
	 */
	public boolean isDefault() {
		for (DProperty p : properties) {
			if (!p.isDefault() && p.isStorable()) {
				return false;
			}
		}
		return unhandledItems.isEmpty();
	}

	/**
	 * The caller fills the new item; from then on the object is never default.
	 */
	protected RawObject addUnhandled() {
		RawObject item = new RawObject();
		unhandledItems.add(item);
		return item;
	}

	/**
	 * Takes a reader standing on the object's item, whose payload is the nested stream (an empty
	 * item holds an empty object), or a reader over the nested stream itself, and hands each item
	 * to loadTag.
	 */
	public void loadTaggedContent(TaggedReader in) throws IOException {
		TaggedReader stream = in;
		// A tag other than 0 means the reader stands on the object's item, not inside its stream.
		if (in.getCurrentTag() != 0) {
			// An empty item has no stream to open, so an empty reader is used and nothing is
			// loaded.
			stream = in.getCurrentTagSize() != 0 ? in.getStreamReader() : new TaggedReader(new byte[0]);
		}
		while (stream.next()) {
			loadTag(stream);
		}
	}

	/**
	 * Reads the reader's current item; a tag that no subclass handles is kept.
	 */
	protected void loadTag(TaggedReader in) throws IOException {
		addUnhandled().loadTaggedContent(in);
	}

	/**
	 * Writes back the kept unknown items.
	 */
	public void storeTaggedContent(TaggedWriter out) throws IOException {
		for (RawObject item : unhandledItems) {
			item.storeTaggedContent(out);
		}
	}

	/**
	 * An object with nothing to store writes no item at all, not even an empty one.
	 */
	public void storeTaggedContentAs(int tag, TaggedWriter out) throws IOException {
		if (isStorable() && !isDefault()) {
			super.storeTaggedContentAs(tag, out);
		}
	}

	/**
	 * An object made with a null name is written without a "name: " prefix.
	 */
	public boolean isTextNameStorable() {
		return name != null;
	}

	public StringBuilder storeTextName(StringBuilder out) {
		return out.append(name);
	}

	/**
	 * Written as "name: {...}" ("[...]" for an array object), wrapped in dsl(...) when the object
	 * has a script constructor; kept unknown items follow as unknownTags.
	 */
	public int storeTextContent(int textOptions, StringBuilder out, int level, boolean needComma) {
		addTextShiftLn(textOptions, out, level);
		if (isTextNameStorable()) {
			storeTextName(out).append(": ");
		}
		if (dsl != null) {
			out.append(dsl).append('(');
		}
		out.append(isArray() ? '[' : '{');
		// Where the content begins: it shows whether anything was written and whether it went over
		// several lines.
		int start = out.length();
		// Bit 8 belongs to this object's own line only.
		textOptions &= ~8;
		int count = storeTextContentProperties(textOptions, out, level + 1);
		if (!unhandledItems.isEmpty()) {
			// A comma only when properties were written before the unknown tags.
			if (out.length() != start) {
				out.append(',');
			}
			addTextShiftLn(textOptions, out, level + 1).append("unknownTags: [");
			int last = unhandledItems.size() - 1;
			for (int index = 0; index <= last; index++) {
				// Unknown items get option bit 1, and every one but the last is followed by a
				// comma.
				count += unhandledItems.get(index).storeTextContent(textOptions | 1, out, level + 2, index != last);
			}
			out.append(" ]");
		}
		closeText(textOptions, out, level, start).append(isArray() ? ']' : '}');
		if (dsl != null) {
			out.append(')');
		}
		addComma(out, needComma);
		return count;
	}

	/**
	 * Ends a bracketed list that began at start: on a new line when the list went over several
	 * lines, else after a space (nothing for an empty list).
	 */
	static StringBuilder closeText(int textOptions, StringBuilder out, int level, int start) {
		if (out.indexOf("\n", start) >= 0) {
			return addTextShiftLn(textOptions & ~9, out, level);
		}
		if (out.length() != start) {
			out.append(' ');
		}
		return out;
	}

	/**
	 * Each scriptable property present in the script object takes its value from it; other
	 * properties are left as they are.
	 */
	public void loadScriptValue(Object obj) {
		if (!(obj instanceof Scriptable)) {
			throw new IllegalArgumentException("\"" + name + "\" takes an object, not " + obj);
		}
		Scriptable scriptObject = (Scriptable)obj;
		for (DProperty p : properties) {
			if (p.name == null || !p.scriptable()) {
				continue;
			}
			Object value = ScriptableObject.getProperty(scriptObject, p.name);
			// Only an absent key leaves the property as it is; a present null or undefined is
			// passed on.
			if (value != Scriptable.NOT_FOUND) {
				p.loadScriptValue(value);
			}
		}
	}

	/**
	 * Copies the properties of the same name and the kept unknown items of a source of this class.
	 */
	protected void doAssign(DItem source) {
		if (checkAssignType(source, getClass())) {
			DObject sourceObject = (DObject)source;
			for (DProperty p : properties) {
				// An unnamed property has nothing to match by in the source, so it keeps its
				// value.
				DProperty sourceProperty = p.name != null ? sourceObject.propertyByName.get(p.name) : null;
				if (sourceProperty != null) {
					p.assign(sourceProperty);
				}
			}
			// The list is replaced, not merged, and the source's item objects are shared, not
			// copied.
			unhandledItems.clear();
			unhandledItems.addAll(sourceObject.unhandledItems);
		}
	}
}
