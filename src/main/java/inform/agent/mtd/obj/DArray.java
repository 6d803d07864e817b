package inform.agent.mtd.obj;

import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;

import java.io.IOException;

import org.mozilla.javascript.NativeArray;

/**
 * A property holding a list of items (items, option 32, are never registered by name). Its plain
 * tagged form is one item per entry under tag 1, read back into getDefaultArrayItem().
 */
public class DArray extends DProperty {

	public DArray(DProperty object, String name, int propOptions) {
		super(object, name, propOptions);
	}

	public boolean isEmpty() {
		// The items are kept in the inherited properties list, in order.
		return properties.isEmpty();
	}

	public boolean isDefault() {
		// Only an empty array with option 2 set counts as default; without option 2, even an empty
		// array is stored.
		return checkPropOptions(2) && properties.isEmpty();
	}

	public void add(DProperty item) {
		properties.add(item);
	}

	public void remove(DProperty item) {
		properties.remove(item);
	}

	public void clear() {
		properties.clear();
	}

	/**
	 * A new item for this array, owned by it but not yet added; a plain array holds ints, as the
	 * returned fields of a datasource do.
	 */
	public DProperty getDefaultArrayItem() {
		// Each call makes a fresh item. Subclasses override this to hold other kinds of item, and
		// loading, reading and copying all follow it.
		return new DPropertyInt(this, null, 32);
	}

	/**
	 * Each script element becomes a new default item loaded from it; the caller decides where to
	 * put it.
	 */
	public DProperty loadScriptArrayItem(Object obj) {
		DProperty item = getDefaultArrayItem();
		item.loadScriptValue(obj);
		return item;
	}

	/**
	 * A script array replaces the items; any other value is a single item, and null clears.
	 */
	public void loadScriptValue(Object obj) {
		// The items are cleared first, so null or an empty script array leaves the array empty.
		properties.clear();
		if (obj instanceof NativeArray) {
			NativeArray array = (NativeArray)obj;
			long count = array.getLength();
			// getLength returns a long, so the index is a long too.
			for (long index = 0; index < count; index++) {
				DProperty item = loadScriptArrayItem(array.get(index));
				if (item != null) {
					properties.add(item);
				}
			}
		} else if (obj != null) {
			DProperty item = loadScriptArrayItem(obj);
			if (item != null) {
				properties.add(item);
			}
		}
	}

	/**
	 * Appends a copy of each item of a source of this class, made with getDefaultArrayItem().
	 */
	protected void doAssign(DItem source) {
		if (checkAssignType(source, getClass())) {
			// Only a source of this object's runtime class or a subclass is copied. Items are
			// appended to the current ones, so clear first for an exact copy.
			for (DProperty sourceItem : ((DArray)source).properties) {
				DProperty item = getDefaultArrayItem();
				item.assign(sourceItem);
				properties.add(item);
			}
		}
	}

	/**
	 * Takes a reader over the array's nested stream; each item is read by a new default item
	 * standing on it.
	 */
	public void loadTaggedContent(TaggedReader in) throws IOException {
		// Reads until the nested stream ends, and every item found becomes one default item,
		// whatever its tag.
		while (in.next()) {
			DProperty item = getDefaultArrayItem();
			item.loadTaggedContent(in);
			properties.add(item);
		}
	}

	public void storeTaggedContent(TaggedWriter out) throws IOException {
		for (DProperty item : properties) {
			// Every item goes under tag 1; the reader above does not check tags.
			item.storeTaggedContentAs(1, out);
		}
	}

	public void storeTaggedContentAs(int tag, TaggedWriter out) throws IOException {
		// A default or unstorable array writes nothing at all, not even an empty stream.
		if (isStorable() && !isDefault()) {
			super.storeTaggedContentAs(tag, out);
		}
	}

	/**
	 * Written as "name: [...]".
	 */
	public int storeTextContent(int textOptions, StringBuilder out, int level, boolean needComma) {
		addTextShiftLn(textOptions, out, level);
		if (name != null) {
			out.append(name).append(": ");
		}
		out.append('[');
		// Marks the text right after the bracket, so closeText can see what the items added.
		int start = out.length();
		// Bit 8 is cleared because each item starts its own line, one level deeper.
		int count = storeTextContentProperties(textOptions & ~8, out, level + 1);
		DObject.closeText(textOptions, out, level, start).append(']');
		addComma(out, needComma);
		return count;
	}
}
