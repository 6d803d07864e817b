package inform.agent.mtd.obj;

/**
 * An owner that decides itself which of its properties are stored.
 */
public interface PropertyVisibilityReflection {
	/**
	 * false leaves that property out of what its owner stores.
	 */
	boolean isPropVisible(DProperty property);
}
