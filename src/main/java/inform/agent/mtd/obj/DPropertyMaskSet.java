/*
 * Treats an enum-style property as a bit set. setValue splits a string on spaces, commas,
 * semicolons and brackets, using skipSeparators and nextWord in turn, and ORs together the value
 * of each word. storeTextContent writes the hex value followed by a comment naming the mapped
 * masks it contains.
 */
package inform.agent.mtd.obj;

import inform.adt.Strings;

/**	DPropertyMaskSet
*/
public class DPropertyMaskSet extends DPropertyEnum
{
	public DPropertyMaskSet(DProperty object, String name, int propOptions, int defaultValue, int[] mapValues, String[] mapNames)
	{
		// Both constructors add option bit 0x4000 to the caller's options before passing them to
		// the enum base.
		super(object, name, propOptions | 0x4000, defaultValue, mapValues, mapNames);
	}

	public DPropertyMaskSet(DProperty object, String name, int propOptions, int[] mapValues, String[] mapNames)
	{
		super(object, name, propOptions | 0x4000, mapValues, mapNames);
	}

	public void setValue(String value)
	{
		// Resetting first makes the parsed string replace the set rather than add to it; an empty
		// or separator-only string gives 0.
		this.value = 0;
	
		int start = skipSeparators(value, 0);
		int count = value.length();
		while(start < count)
		{
			int end = nextWord(value, start);
			// If the word is empty, start has not advanced, so the loop relies on skipSeparators
			// to move past the current character.
			if (end != start)
			{
				int v = stringToValue(value.substring(start, end));
				start = end;
			
				this.value |= v;
			}
			start = skipSeparators(value, start);
		}
	}

	public int storeTextContent(int textOptions, StringBuilder out, int level, boolean needComma) 
	{
		textContentAddHexProp(textOptions, out, level, name, value);

		boolean comma = false;
		int applyedMask = 0;
		for(int i = 0; i < mapValues.length; ++i)
		{
			int mask = mapValues[i];
			// A mask is listed only when all its bits are set and it shares no bit with a mask
			// listed earlier. For masks 1, 2, 3 and value 3, the comment shows 1 and 2 but not 3.
			if ((value & mask) == mask && (applyedMask & mask) == 0)
			{
				applyedMask |= mask;
				if (comma)
					out.append(", ");
				else
				{
					out.append("/*");
					comma = true;
				}
				String v = mapValue(mask);
				if (!Strings.isVoid(v))
					out.append(v);
				else
					out.append(Integer.toHexString(mask));
			}
		}
		if (comma)
			out.append("*/");
		addComma(out, needComma);
		return 1; 
	}

	static private final int skipSeparators(String name, int offset)
	{
		int count = name.length();
		while(offset < count)
		{
			switch(name.charAt(offset))
			{
				case ' ':
				case ',':
				case ';':
				case '[':
				case ']':
					++offset;
					continue;
			}
			break;
		}
		return offset;
	}

	static private final int nextWord(String name, int offset)
	{
		int count = name.length();
		while(offset < count)
		{
			switch(name.charAt(offset))
			{
				case ' ':
				case ',':
				case ';':
				case '[':
				case ']':
						break;
				default:
					++offset;
					continue;
			}
			break;
		}
		return offset;
	}
}
