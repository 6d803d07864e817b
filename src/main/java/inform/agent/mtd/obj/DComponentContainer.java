package inform.agent.mtd.obj;

/**
 * An owner of components, controls and a datamodel, which references inside it are resolved
 * against.
 */
public interface DComponentContainer {
	/**
	 * The component with this id, of componentClass unless it is null; null when there is none.
	 */
	NonVisualComponent findComponent(int id, Class componentClass);

	DControl findControl(int id);

	DDatasource findDatasource(int id);
}
