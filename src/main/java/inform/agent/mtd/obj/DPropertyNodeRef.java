/*
 * Node-id property that reads its id with getNodeID. It writes an empty entry under the caller's
 * tag followed by the id as a double under tag 151.
 */
package inform.agent.mtd.obj;

import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;

import java.io.IOException;

/**	DPropertyNodeRef
*/
public class DPropertyNodeRef extends DPropertyMetadataNode
{
	public DPropertyNodeRef(DProperty object, String name)
	{
		this(object, name, 0);
	}

	public DPropertyNodeRef(DProperty object, String name, int propOptions)
	{
		super(object, name, propOptions, 0);
	}

	public DPropertyNodeRef(DProperty object, String name, int propOptions, double defaultValue)
	{
		super(object, name, propOptions, defaultValue);
	}

	public void loadTaggedContent(TaggedReader in) throws IOException
	{
		value = in.getNodeID();
	}

	public void storeTaggedContentAs(int tag, TaggedWriter out) throws IOException
	{
		if (isStorable() && !isDefault())
		{
			// The two entries are written as a pair, and only when the property is storable and
			// not default.
			out.putEmpty(tag);
			out.putDouble(151, value);
		}
	}
}
