/*
 * Keeps an object's tagged content as opaque entries. Each entry read goes through addUnhandled,
 * and the entries are written back in order into a buffered stream, which is emitted as one raw
 * value under the caller's tag.
 */
package inform.agent.mtd.obj;

import inform.adt.taggedio.ByteArrayOutputStream;
import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;

import java.io.IOException;

/**	DPropertyRaw
*/
public class DPropertyRaw extends DObject 
{
	public DPropertyRaw(DProperty object, String name)
	{
		// The default options are 2, which lets isDefault return true when nothing has been
		// loaded.
		this(object, name, 2);
	}

	public DPropertyRaw(DProperty object, String name, int propOptions)
	{
		super(object, name, propOptions);
	}

	public boolean isDefault()
	{
		return checkPropOptions(2) && unhandledItems.isEmpty();
	}

	public void loadTaggedContent(TaggedReader in) throws IOException
	{
		while(in.next())
			addUnhandled().loadTaggedContent(in);
	}
	
	public void storeTaggedContent(TaggedWriter out) throws IOException
	{
		// Output comes only from unhandledItems, so any declared child property is rejected with
		// IllegalStateException.
		if (!properties.isEmpty())
			throw new IllegalStateException();

		for(RawObject o: unhandledItems)		
			o.storeTaggedContent(out);
	}

	public void storeTaggedContentAs(int tag, TaggedWriter out) throws IOException
	{
		if (isStorable() && !isDefault())
		{
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			TaggedWriter stream = new TaggedWriter(data);
			storeTaggedContent(stream);
			// Flushing first makes sure everything written reaches the buffer before putRaw takes
			// it.
			stream.flush();
			out.putRaw(tag, data);
		}
	}
}
