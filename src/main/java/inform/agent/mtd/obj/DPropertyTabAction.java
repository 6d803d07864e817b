/*
 * Object property describing a tab action: caption, hint and four boolean flags read from a tag
 * loop, plus an action id set through setActionId. Storing writes the id under tag 52. The other
 * fields are buffered into a nested stream and emitted as raw data under tag 202. Nothing is
 * written when every storable child is default.
 */
package inform.agent.mtd.obj;

import inform.adt.taggedio.ByteArrayOutputStream;
import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;

import java.io.IOException;

/**	DPropertyTabAction
*/
public class DPropertyTabAction extends DObject
{
	public DPropertyTabAction(DProperty object, String name, int propOptions)
	{
		super(object, name, propOptions);
	}

	public void loadTaggedContent(TaggedReader in) throws IOException
	{
		// A tag of 0 from getNextTag ends the loop.
		for(int tag = in.getNextTag(); tag != 0; tag = in.getNextTag())
		{
			switch(tag)
			{
				case 1: caption.loadTaggedContent(in);
					break;
				case 2: hint.loadTaggedContent(in);
					break;
				// Tags 3 and 6 carry no payload; their presence alone sets the flag to true,
				// matching the empty entries written on store.
				case 3: actionAutoCheck.value = true;
					break;
				case 4: actionVisible.loadTaggedContent(in);
					break;
				case 5: actionEnabled.loadTaggedContent(in);
					break;
				case 6: actionChecked.value = true;
					break;
			}
		}
	}

	public void setActionId(int actionId)
	{
		this.actionId.value = actionId;
	}

	public void storeTaggedContent(TaggedWriter out) throws IOException
	{
		if (isDefault())
			return;

		actionId.storeTaggedContentAs(52, out);

		ByteArrayOutputStream data = new ByteArrayOutputStream();
		TaggedWriter stream = new TaggedWriter(data);
	
		// An empty caption or hint is skipped even when it differs from its default.
		if (!caption.isEmpty())
			caption.storeTaggedContentAs(1, stream);
		if (!hint.isEmpty())
			hint.storeTaggedContentAs(2, stream);
		actionVisible.storeTaggedContentAs(4, stream);
		actionEnabled.storeTaggedContentAs(5, stream);
		// The auto-check and checked flags are written as empty entries only when true, not
		// through their own storeTaggedContentAs.
		if (actionAutoCheck.value)
			stream.putEmpty(3);
		if (actionChecked.value)
			stream.putEmpty(6);
		stream.flush();

		// The nested block is emitted whenever any child is non-default, even if every entry
		// inside it was skipped.
		out.putRaw(202, data);
	}

	public boolean isDefault()
	{
		for(DProperty p: properties)
		{
			if (!p.isDefault() && p.isStorable())
				return false;
		}
		return true;
	}

	protected final DPropertyInt actionId = new DPropertyInt(this, "actionId", 32770);
	protected final DPropertyString caption = new DPropertyString(this, "actionCaption", 524290);
	protected final DPropertyString hint = new DPropertyString(this, "actionHint", 524290);
	protected final DPropertyBool actionAutoCheck = new DPropertyBool(this, "actionAutoCheck", 4098, false);
	protected final DPropertyBool actionVisible = new DPropertyBool(this, "actionVisible", 4098);
	protected final DPropertyBool actionEnabled = new DPropertyBool(this, "actionEnabled", 4098);
	protected final DPropertyBool actionChecked = new DPropertyBool(this, "actionChecked", 4098, false);
}
