/*
 * Double-valued property holding a metadata node id. Its text output carries a comment with the
 * node's name, looked up through MtdEngine and prefixed by the node's type name when one maps.
 */
package inform.agent.mtd.obj;

import inform.adt.Strings;
import inform.agent.Core;
import inform.agent.mtd.MtdEngine;
import inform.agent.mtd.nodes.Node;

/**	DPropertyMetadataNode
*/
public class DPropertyMetadataNode extends DPropertyDouble 
{
	public DPropertyMetadataNode(DProperty object, String name)
	{
		this(object, name, 0, 0);
	}

	public DPropertyMetadataNode(DProperty object, String name, int propOptions)
	{
		this(object, name, propOptions, 0);
	}

	public DPropertyMetadataNode(DProperty object, String name, int propOptions, double defaultValue)
	{
		super(object, name, propOptions, defaultValue);
	}

	protected String getComment()
	{
		// Id 0 means no node, so no comment is added.
		if (value == 0)
			return null;
		
		Node node = null;
		try
		{
			node = MtdEngine.getNode(value);
		}
		catch(Throwable e)
		{
			// A failed lookup is logged and shown as ??? so that text output still completes.
			Core.logger.error(null, e);
			return "???";
		}
		if (node == null)
			return "???";

		String prefix = DPropertyEnum.mapValue(node.getType(), DItem.NODE_TYPE_VALUES, NODE_TYPE_NAMES);
		String comment = node.getName();
		return Strings.isVoid(prefix) ? comment : prefix + ": " + comment;
	}

}
