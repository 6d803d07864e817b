/*
 * Holds a long-valued property with a default: it reads the value from a tagged stream as an
 * unsigned int and writes it back as a long, but only when it is storable and differs from its
 * default. It is rendered as a name/value text line with the comment that getComment returns.
 */
package inform.agent.mtd.obj;

import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;
import inform.agent.db.types.ValueCaster;

import java.io.IOException;

/**	DPropertyLong
*/
public class DPropertyLong extends DProperty
{
	public DPropertyLong(DProperty object, String name, int propOptions)
	{
		// Delegates with a default of 0, so a fresh instance reports isEmpty.
		this(object, name, propOptions, 0);
	}

	public DPropertyLong(DProperty object, String name, int propOptions, long defaultValue)
	{
		super(object, name, propOptions);

		this.defaultValue = defaultValue;
		// The value starts equal to the default, so storeTaggedContentAs skips an untouched
		// property when option bit 2 is set.
		value = defaultValue;
	}

	public double getValue() { return value; }
	public void setValue(long value) { this.value = value; }

	public boolean isEmpty() { return value == 0; }

	public boolean isDefault()
	{
		// Without option bit 2 this is always false, so a storable value is written even when it
		// equals the default.
		return checkPropOptions(2) && value == defaultValue;
	}

	public void loadTaggedContent(TaggedReader in) throws IOException
	{
		value = in.getUnsignedInt();
	}

	protected void doAssign(DItem source)
	{
		// Only the value is copied; this property keeps its own default.
		if (checkAssignType(source, getClass()))
			value = ((DPropertyLong)source).value;	
	}

	public void loadScriptValue(Object obj)
	{
		// Script values pass through a double, so the cast drops any fraction, e.g. 3.9 becomes 3.
		value = (long)ValueCaster.toDouble(obj);
	}

	public void storeTaggedContentAs(int tag, TaggedWriter out) throws IOException
	{
		if (isStorable() && !isDefault())
			out.putLong(tag, value);
	}

	public int storeTextContent(int textOptions, StringBuilder out, int level, boolean needComma) 
	{
		addComma(addComment(textContentAddProp(textOptions, out, level, name, value), getComment()), needComma);
		return 1;
	}

	public int storeSpec(int textOptions, StringBuilder out, int level, boolean needComma) 
	{
		addComma(textContentAddPropName(textOptions, out, level, name, "double"), needComma);
		return 1;
	}

	/**
	 * Returning null adds no comment to the text line; subclasses can override it to annotate the
	 * value.
	 */
	protected String getComment() { return null; }

	protected long value;
	protected long defaultValue;

}
