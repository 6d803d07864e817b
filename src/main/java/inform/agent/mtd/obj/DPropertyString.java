/*
 * String property whose encoding is chosen by option bits: 524288 selects ANSI, 1048576 Unicode,
 * and otherwise the reader's plain string form. A loaded value containing a NUL character is
 * rewritten as a quoted, escaped literal and flagged with option bit 0x400000, which makes
 * storeTextContent print it as-is. Script names are interned through a UniqueStrings pool.
 */
package inform.agent.mtd.obj;

import inform.adt.Strings;
import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;
import inform.agent.db.types.ValueCaster;
import inform.common.Empty;
import inform.common.UniqueStrings;

import java.io.IOException;

/**	DPropertyString
*/
public class DPropertyString extends DProperty
{
	public DPropertyString(DProperty object, String name, int tagOption)
	{
		this(object, name, tagOption, "");
	}

	public DPropertyString(DProperty object, String name, int tagOption, String defaultValue)
	{
		super(object, name, tagOption);
		// Value and default start as the same string, so a fresh property is default when option
		// bit 2 is set.
		value = this.defaultValue = Empty.notNull(defaultValue);
	}

	public String getValue() { return value; }

	public void setValue(String value)
	{
		this.value = Empty.notNull(value); 
	}

	public void setScriptName(UniqueStrings uniqueStrings, String value)
	{
		this.value = uniqueStrings.addUniqueString(value);
	}

	public void assignValue(Object value)
	{
		this.value = ValueCaster.toString(value);
	}

	public boolean isEmpty() { return Strings.isVoid(value); }

	public boolean isDefault()
	{
		// Without option bit 2 the value never counts as default, so a storable value is always
		// written.
		if (!checkPropOptions(2))
			return false;

		// A null value counts as default; a null default matches no non-null value.
		if (value == null)
			return true;

		if (defaultValue == null)
			return false;

		return value.equals(defaultValue);
	}

	public void loadScriptName(UniqueStrings names, TaggedReader in) throws IOException
	{
		String value;
		if (checkPropOptions(524288))
			value = in.getAnsi();
		else if (checkPropOptions(1048576))
			value = in.getUnicode();
		else
			value = in.getString();

		// A void name leaves the current value unchanged rather than clearing it.
		if (!Strings.isVoid(value))
			this.value = names.addUniqueString(value);
	}

	public void loadTaggedContent(TaggedReader in) throws IOException
	{
		if (checkPropOptions(524288))
			value = in.getAnsi();
		else if (checkPropOptions(1048576))
			value = in.getUnicode();
		else
			value = in.getString();

		// a value with embedded NUL characters is stored as an escaped quoted literal
		int index = 0;
		int count = value.length();
		// Only the first NUL triggers the rewrite. The inner loop then re-encodes the whole string
		// from index 0, and the break ends the outer scan.
		while(index < count)
		{
			char ch = value.charAt(index);
			if (ch != '\0')
			{
				++index;
				continue;
			}

			StringBuilder s = new StringBuilder();
			s.append('\"');
			for(int i = 0; i < count; ++i)
			{
				ch = value.charAt(i);
				switch(ch)
				{
					case '\\': s.append("\\\\");
						break;
					case '\"': s.append("\\\"");
						break;
					case '\'': s.append("\\\'");
						break;
					case '\n': s.append("\\n");
						break;
					case '\r': s.append("\\r");
						break;
					case '\t': s.append("\\t");
						break;
					case 0x0c: s.append("\\f");
						break;
					case 0x08: s.append("\\b");
						break;
					// Other control characters become \0x and two hex digits; e.g. a NUL becomes
					// \0x00.
					default: if (ch < 0x20)
								s.append("\\0x").append(String.format("%02x", (int)ch));
							 else
							 	s.append(ch);	
				}
			}
			s.append('\"');
			value = s.toString();
			// This flags the value as already quoted. From here on the value, including what
			// storeTaggedContentAs writes, is the escaped text.
			propOptions |= 0x400000;
			break;
		}
	}

	protected void doAssign(DItem source)
	{
		if (checkAssignType(source, getClass()))
			value = ((DPropertyString)source).value;	
	}

	public void loadScriptValue(Object obj)
	{
		value = ValueCaster.toString(obj);
	}

	public void storeTaggedContentAs(int tag, TaggedWriter out) throws IOException
	{
		if (isStorable() && !isDefault())
		{
			if (checkPropOptions(524288))
				out.putAnsi(tag, value);
			else
			if (checkPropOptions(1048576))
				out.putUnicode(tag, value);
			else
				out.putString(tag, value);
		}
	}

	public int storeTextContent(int textOptions, StringBuilder out, int level, boolean needComma)
	{
		// Bit 4194304 is the 0x400000 flag set on load; the value is appended straight after the
		// name instead of going through textContentAddProp.
		if (checkPropOptions(4194304))
			addComma(addTextShiftLn(textOptions, out, level).append(name).append(": ").append(value), needComma);
		else
			addComma(textContentAddProp(textOptions, out, level, name, value), needComma);
		return 1;
	}

	public int storeSpec(int textOptions, StringBuilder out, int level, boolean needComma)
	{
		addComma(textContentAddPropName(textOptions, out, level, name, "string"), needComma);
		return 1;
	}

	protected String value;
	protected String defaultValue;
}
