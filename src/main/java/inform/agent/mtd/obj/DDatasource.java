package inform.agent.mtd.obj;

/**
 * A datasource of a datamodel: rows of a table node, or of a search node when one is set.
 */
public class DDatasource extends DComponent {
	public final DPropertyString description = new DPropertyString(this, "description", 2);
	public final DPropertyMetadataNode tableNode = new DPropertyMetadataNode(this, "tableNode", 2);
	public final DPropertyNodeRef searchNode = new DPropertyNodeRef(this, "searchNode", 2);

	public DDatasource() {
		// A datasource is built as a non-visual component.
		super(false);
	}
}
