/*
 * Holds a loosely typed value whose kind (null, integer, double, date or string) decides how it is
 * read from and written to tagged streams, cast from script values and printed as text. Dates use
 * the double encoding in streams and appear as quoted formatted strings in text. setType and
 * setDataType clear the value, so the type must be chosen before a value is loaded or set. A null
 * type field makes the property default and not storable.
 */
package inform.agent.mtd.obj;

import inform.adt.DateTime;
import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;
import inform.agent.db.types.DataType;
import inform.agent.db.types.ValueCaster;

import java.io.IOException;
import java.sql.Types;
import java.util.Date;

/**	DPropertyValue
*/
public class DPropertyValue extends DProperty
{
	static public enum Type
	{
		Null,
		Integer,
		Double,
		Date,
		String
	};

	public DPropertyValue(DProperty object, String name, int propOptions)
	{
		// Type.Null differs from a null type field: it is storable and writes an empty entry.
		this(object, name, propOptions, Type.Null);
	}

	public DPropertyValue(DProperty object, String name, int propOptions, Type type)
	{
		super(object, name, propOptions);

		this.type = type;
	}

	public Type getType() { return type; }
	
	public void setType(Type type)
	{
		this.type = type;
		value = null;
	}

	public void setDataType(DataType dataType)
	{
		// INTEGER and BOOLEAN map to Integer, NVARCHAR and VARCHAR to String; any other SQL type
		// falls to Null.
		switch(dataType.getSqlType())
		{
			case Types.INTEGER:
			case Types.BOOLEAN: type = Type.Integer;
				break;
			case Types.DOUBLE: type = Type.Double;
				break;
			case Types.DATE:  type = Type.Date;
				break;
			case Types.NVARCHAR:
			case Types.VARCHAR: type = Type.String;
				break;
			default: type = Type.Null;
				break;
		}
		value = null;
	}

	public Object getValue() { return value; }

	public void setValue(Object value)
	{
		this.value = value; 
	}

	public boolean isDefault()
	{
		// Only a null type field counts as default, so any set type, even Null, is treated as
		// non-default.
		return type == null;
	}

	public boolean isStorable()
	{
		return type != null && super.isStorable();	
	}

	public void loadTaggedContent(TaggedReader in) throws IOException
	{
		// With a null type field nothing is read and the value is left as it was.
		if (type != null)
		{
			switch (type)
			{
				case Null: value = null;
					break;
				case Integer: value = in.getInt();
					break;
				// Date and Double both read a double, so a loaded date is held as a number.
				case Date:
				case Double: value = in.getDouble();
					break;
				case String: value = in.getString();
					break;
			}
		}
	}

	public void loadScriptValue(Object obj)
	{
		if (obj == null)
		{
			// A null script value switches the type to Null, so it is later written as an empty
			// entry whatever the type was before.
			type = Type.Null;
			value = null;
		}
		else
		{
			// A non-null value is cast to the current type, so this branch needs the type field to
			// be set.
			switch(type)
			{
				case Null: value = null;
					break;
				case Integer:
					value = DPropertyValues.getCastedValue(DataType.INTEGER, obj);
					break;
				case Double:
					value = DPropertyValues.getCastedValue(DataType.FLOAT, obj);
					break;
				case Date:
					value = DPropertyValues.getCastedValue(DataType.DATE_TIME, obj);
					break;
				case String:
					value = DPropertyValues.getCastedValue(DataType.STRING, obj);
					break;
			}
		}
	}

	protected void doAssign(DItem obj)
	{
		if (checkAssignType(obj, getClass()))
		{
			DPropertyValue source = (DPropertyValue)obj;
			value = source.value;
			// The type is copied along with the value, so the copy reads and writes the same
			// encoding.
			type = source.type;
		}
	}

	public void storeTaggedContentAs(int tag, TaggedWriter out) throws IOException
	{
		// Writes without checking isStorable or isDefault; the type field must be non-null for the
		// switch.
		switch (type)
		{
			case Null: out.putEmpty(tag);
				break;
			case Integer: out.putInt32(tag, ValueCaster.toInt(value));
				break;
			case Double:
			// Dates go out as doubles, the same encoding loadTaggedContent reads back for Date.
			case Date:  out.putDouble(tag, ValueCaster.toDouble(value));
				break;
			case String: out.putString(tag, ValueCaster.toString(value));
				break;
		}
	}
	
	public int storeTextContent(int textOptions, StringBuilder out, int level, boolean needComma)
	{
		// Returns 1 when a line is written and 0 when the property is not storable, e.g. when its
		// type field is null.
		if (isStorable())
		{
			switch(type)
			{
				case Null: addComma(addTextShiftLn(textOptions, out, level).append(name).append(": ").append("null"), needComma);
					return 1;
				case Integer: addComma(addComment(textContentAddProp(textOptions, out, level, name, ValueCaster.toInt(value)),
					getComment()), needComma);
					return 1;
				case Double:
					addComma(addComment(textContentAddProp(textOptions, out, level, name, ValueCaster.toDouble(value)),
					 	getComment()), needComma);
					return 1;
				case Date:
					{
						Date date = ValueCaster.toDate(value);
						// createFormat builds a format for each value from the date's own time,
						// and that format prints the date between quotes.
						addComma(addComment(addTextShiftLn(textOptions, out, level).append(name).append(": ").append('"')
							.append(DPropertyValues.createFormat(DateTime.fromUnixTime(date.getTime())).format(date))
									.append('"'), getComment()), needComma);
						return 1;
					}
				case String: addComma(addComment(textContentAddProp(textOptions, out, level, name, ValueCaster.toString(value)), 
					getComment()), needComma);
					return 1;
			}
		}
		return 0;
	}
	
	protected String getComment() { return null; }

	protected Type type;
	protected Object value = null;
}
