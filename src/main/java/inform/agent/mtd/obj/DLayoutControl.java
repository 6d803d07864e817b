package inform.agent.mtd.obj;

/**
 * A control that lays out the controls inside it; their rankings depend on its layout type.
 */
public class DLayoutControl extends DControl {
	/**
	 * Fixed at construction, so a control of another layout type has to be a new control.
	 */
	protected final int layoutType;

	public DLayoutControl(DControl parent, int layoutType) {
		super(parent);
		this.layoutType = layoutType;
	}

	public int getLayoutType() {
		return layoutType;
	}
}
