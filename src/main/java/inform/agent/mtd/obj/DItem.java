package inform.agent.mtd.obj;

import inform.adt.NumberConverter;
import inform.adt.taggedio.ByteArrayOutputStream;
import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;
import inform.agent.mtd.nodes.Node;

import java.io.IOException;

/**
 * The root of the metadata model: an item reads and writes its tagged form, writes its text form,
 * takes a script value and copies another item. Also holds the text helpers and the name tables
 * that the model's enums use.
 *
 * Text options: bit 1 asks for one line (items are separated by a space instead of a new line),
 * bit 8 tells that the caller has already started the new line.
 */
public abstract class DItem {

	public static final int[] AB_VALUES = { 0x1, 0x2, 0x4, 0x8 };
	public static final String[] AB_NAMES = { "read", "write", "execute", "delete" };
	public static final String[] ACTION_NAMESPACES = { "none", "common", "components", "datamodel" };
	public static final String[] COLUMN_RANGING_KIND = { "none", "ascending", "descending" };
	public static final String[] DATAMODEL_NULL_SORT_KIND_NAMES = { "default", "nullsFirst", "nullsLast" };
	public static final String[] DATASOURCE_SCLOLLABLE_KIND_NAMES = { "forwardOnly", "scrollable", "cached" };
	public static final String[] FIELD_EXPRESSION_TERM_KIND = { "none", "field", "value", "parameter" };
	public static final String[] FIELD_EXPRESSION_TERM_OPERATOR = { "none", "and", "or", "not" };
	public static final int[] FORMAT_VALUES = { 0, 1, 2, 3, 4, 5 };
	public static final String[] FORMAT_NAMES = { "general", "number", "currency", "percent", "date", "time" };
	public static final String[] LAYOUT_ALIGN = { "start", "center", "end", "stretch", "fill", "baseline", "default" };
	public static final String[] LAYOUT_RANGING_NAMES = { "auto", "fixed", "percent" };
	public static final String[] MINIMIZATION_TYPE = { "none", "minimize", "hide" };
	public static final int[] NODE_TYPE_VALUES = { Node.TYPE_REPORT, Node.TYPE_RUN_NODE, Node.TYPE_EXT_FILES };
	public static final String[] NODE_TYPE_NAMES = { "report", "run node", "external files" };
	public static final String[] TEXT_ALIGNMENT = { "left", "center", "right" };
	public static final String[] TEXT_JUSTIFY = { "left", "center", "right" };
	public static final String[] TITLE_KIND = { "text", "image", "textAndImage" };
	public static final String[] TREE_SUMMARY_FUNCTION = { "none", "sum", "count", "average", "min", "max" };

	/**
	 * Reads the item from a reader standing on its tagged item (values), or over its nested stream
	 * (objects). Items without a tagged form refuse.
	 */
	public void loadTaggedContent(TaggedReader in) throws IOException {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " has no tagged form");
	}

	/**
	 * Writes the item's content, the items of its nested stream. Items without a tagged form refuse.
	 */
	public void storeTaggedContent(TaggedWriter out) throws IOException {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " has no tagged form");
	}

	/**
	 * Writes the item under the tag; by default its content as one nested stream.
	 */
	public void storeTaggedContentAs(int tag, TaggedWriter out) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		TaggedWriter stream = new TaggedWriter(data);
		storeTaggedContent(stream);
		stream.flush();
		out.putRaw(tag, data);
	}

	/**
	 * Writes the item into an extension stream, where it is read back by loadTaggedContent on its
	 * own tag: the same item storeTaggedContentAs writes.
	 */
	public void storeTaggedContentAsStream(int tag, TaggedWriter out) throws IOException {
		storeTaggedContentAs(tag, out);
	}

	/**
	 * Writes the marker of a nested stream; the stream follows as the payload of a 202 item.
	 */
	public void storeTaggedContentStreamPrefix(int tag, TaggedWriter out) throws IOException {
		out.putEmpty(tag);
	}

	/**
	 * Writes the content as a marker plus a 202 item, and nothing when the content is empty.
	 */
	public void storeTaggedContentAsNonEmptyStream(int tag, TaggedWriter out) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		TaggedWriter stream = new TaggedWriter(data);
		storeTaggedContent(stream);
		stream.flush();
		if (data.size() != 0) {
			storeTaggedContentStreamPrefix(tag, out);
			out.putRaw(202, data);
		}
	}

	/**
	 * Writes the text form at the level; needComma appends a comma after it. Returns the number of
	 * values written.
	 */
	public abstract int storeTextContent(int textOptions, StringBuilder out, int level, boolean needComma);

	public abstract void loadScriptValue(Object obj);

	/**
	 * Copies the source when checkAssignType accepts it.
	 */
	protected abstract void doAssign(DItem source);

	public void assign(DItem source) {
		doAssign(source);
	}

	/**
	 * True when the source is a cls (subclasses included).
	 */
	protected static boolean checkAssignType(Object source, Class<?> cls) {
		return cls.isInstance(source);
	}

	// Text helpers

	public static StringBuilder addComma(StringBuilder out, boolean needComma) {
		if (needComma) {
			out.append(',');
		}
		return out;
	}

	public static void addNewLineIfNeed(int textOptions, StringBuilder out) {
		if ((textOptions & 1) == 0) {
			out.append('\n');
		}
	}

	/**
	 * Starts an item: in one line a space, else a new line (unless the text is empty or already
	 * at a line start, or bit 8 says the caller began it) and one tab per level.
	 */
	public static StringBuilder addTextShiftLn(int textOptions, StringBuilder out, int level) {
		int length = out.length();
		char last = length != 0 ? out.charAt(length - 1) : '\n';
		if ((textOptions & 1) != 0) {
			if (last != ' ' && last != '\n') {
				out.append(' ');
			}
			return out;
		}
		if ((textOptions & 8) == 0 && last != '\n') {
			out.append('\n');
		}
		for (int index = 0; index < level; index++) {
			out.append('\t');
		}
		return out;
	}

	/**
	 * Appends the comment as a block comment; null adds nothing.
	 */
	public static StringBuilder addComment(StringBuilder out, String comment) {
		if (comment != null) {
			out.append("/*").append(comment).append("*/");
		}
		return out;
	}

	/**
	 * Starts the item and writes "name: "; items of arrays have no name and write the value alone.
	 */
	private static StringBuilder addName(int textOptions, StringBuilder out, int level, String name) {
		addTextShiftLn(textOptions, out, level);
		if (name != null) {
			out.append(name).append(": ");
		}
		return out;
	}

	/**
	 * The value is written as it is, unquoted.
	 */
	public static StringBuilder textContentAddPropName(int textOptions, StringBuilder out, int level, String name, String value) {
		return addName(textOptions, out, level, name).append(value);
	}

	public static StringBuilder textContentAddProp(int textOptions, StringBuilder out, int level, String name, boolean value) {
		return addName(textOptions, out, level, name).append(value);
	}

	public static StringBuilder textContentAddProp(int textOptions, StringBuilder out, int level, String name, int value) {
		return addName(textOptions, out, level, name).append(value);
	}

	public static StringBuilder textContentAddProp(int textOptions, StringBuilder out, int level, String name, long value) {
		return addName(textOptions, out, level, name).append(value);
	}

	public static StringBuilder textContentAddProp(int textOptions, StringBuilder out, int level, String name, double value) {
		return addName(textOptions, out, level, name).append(NumberConverter.doubleToString(value));
	}

	/**
	 * The value is quoted; null is written as null.
	 */
	public static StringBuilder textContentAddProp(int textOptions, StringBuilder out, int level, String name, String value) {
		addName(textOptions, out, level, name);
		if (value == null) {
			return out.append("null");
		}
		return textContentAddString(out, value);
	}

	public static StringBuilder textContentAddHexProp(int textOptions, StringBuilder out, int level, String name, int value) {
		return addName(textOptions, out, level, name).append("0x").append(Integer.toHexString(value).toUpperCase());
	}

	/**
	 * Appends the text as a quoted script literal, escaping quotes, backslashes and control
	 * characters.
	 */
	public static StringBuilder textContentAddString(StringBuilder out, String value) {
		out.append('"');
		for (int index = 0; index < value.length(); index++) {
			char ch = value.charAt(index);
			switch (ch) {
				case '\\': out.append("\\\\");
					break;
				case '"': out.append("\\\"");
					break;
				case '\n': out.append("\\n");
					break;
				case '\r': out.append("\\r");
					break;
				case '\t': out.append("\\t");
					break;
				default:
					if (ch < 0x20) {
						out.append(String.format("\\u%04x", (int)ch));
					} else {
						out.append(ch);
					}
			}
		}
		return out.append('"');
	}
}
