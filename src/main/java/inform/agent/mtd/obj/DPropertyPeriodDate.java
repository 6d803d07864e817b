/*
 * Object property pairing a datasource id with a field id, loaded from tags 3 and 4 of a nested
 * stream and written back under the same tags.
 */
package inform.agent.mtd.obj;

import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;

import java.io.IOException;

/**	DPropertyPeriodDate
*/
public class DPropertyPeriodDate extends DObject 
{
	public DPropertyPeriodDate(DProperty object, String name)
	{
		super(object, name, 0);
	}

	public void loadTaggedContent(TaggedReader in) throws IOException
	{
		while(in.next())
		{
			// Tags other than 3 and 4 have no case and load nothing.
			switch(in.getCurrentTag())
			{
				case 3: datasourceId.loadTaggedContent(in); 
					break;
				case 4: fieldId.loadTaggedContent(in);
					break;
			}
		}
	}
	
	/**
	 * The children, which DObject.storeTaggedContentAs puts in a nested stream under the tag, as
	 * the loader reads them.
	 */
	public void storeTaggedContent(TaggedWriter out) throws IOException
	{
		datasourceId.storeTaggedContentAs(3, out);
		fieldId.storeTaggedContentAs(4, out);
	}

	protected DPropertyDatasource datasourceId = new DPropertyDatasource(this, "datasourceId");
	/**
	 * fieldId receives datasourceId, so datasourceId must be declared first; field initializers
	 * run in textual order.
	 */
	protected DPropertyField fieldId = new DPropertyField(this, "fieldId", 0, datasourceId);
}
