package inform.agent.mtd.obj;

/**
 * The values a launch passes to the launched node. Nothing here reads their items: they are kept
 * as they were read and written back, so the bindings survive a load and store.
 */
public class DLaunchBindings extends DObject {

	/**
	 * Named by the caller, unlike DParameters, which is always named "parameters".
	 */
	public DLaunchBindings(DProperty object, String name) {
		super(object, name, 2);
	}
}
