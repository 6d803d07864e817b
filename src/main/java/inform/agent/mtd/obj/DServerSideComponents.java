package inform.agent.mtd.obj;

/**
 * The child components of a server-side component.
 */
public class DServerSideComponents extends DArray {
	public DServerSideComponents(DProperty object, String name) {
		super(object, name, 2);
	}

	/**
	 * Every item of this array is created as a datasource.
	 */
	public DProperty getDefaultArrayItem() {
		return new DServerSideDatasource();
	}
}
