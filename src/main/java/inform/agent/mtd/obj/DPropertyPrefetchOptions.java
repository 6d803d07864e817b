/*
 * Object property grouping three int settings and a scope datasource, read by tag from 1 to 4 and
 * written back under the same tags. isDefault treats the whole object as default unless some
 * storable child differs from its default.
 */
package inform.agent.mtd.obj;

import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;

import java.io.IOException;

/**	DPropertyPrefetchOptions
*/
public class DPropertyPrefetchOptions extends DObject
{
	public DPropertyPrefetchOptions(DProperty object, String name, int propOptions)
	{
		super(object, name, propOptions);
	}

	public void loadTaggedContent(TaggedReader in) throws IOException
	{
		while(in.next())
		{
			switch(in.getCurrentTag())
			{
				case 1: resultField.loadTaggedContent(in);
					break;
				case 2: inputParams.loadTaggedContent(in);
					break;
				case 3: scopeDatasourceId.loadTaggedContent(in);
					break;
				case 4: prefetchRecords.loadTaggedContent(in);
					break;
			}
		}
	}
	
	public void storeTaggedContent(TaggedWriter out) throws IOException
	{
		// Children are written in the order 2, 3, 1, 4. The loader dispatches by tag, so this
		// order does not affect reading.
		inputParams.storeTaggedContentAs(2, out);
		scopeDatasourceId.storeTaggedContentAs(3, out);
		resultField.storeTaggedContentAs(1, out);
		prefetchRecords.storeTaggedContentAs(4, out);
	}

	public boolean isDefault()
	{
		// A child counts only when it is both non-default and storable; an empty properties list
		// yields true.
		for(DProperty p: properties)
		{
			if (!p.isDefault() && p.isStorable())
				return false;
		}
		return true;
	}


	protected final DPropertyInt resultField = new DPropertyInt(this, "resultField", 32770, 0);
	protected final DPropertyInt inputParams = new DPropertyInt(this, "inputParams", 32770, 0);
	protected DPropertyDatasource scopeDatasourceId = new DPropertyDatasource(this, "scopeDatasourceId", 2);
	protected final DPropertyInt prefetchRecords = new DPropertyInt(this, "prefetchRecords", 32770, 0);
}
