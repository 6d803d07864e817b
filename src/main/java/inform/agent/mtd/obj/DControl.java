package inform.agent.mtd.obj;

/**
 * A form control, placed inside its parent control.
 */
public class DControl extends DComponent {
	protected final DControl parent;

	public DControl(DControl parent) {
		super(true);
		// The parent is fixed for the control's life, and every DControl is built as a control.
		this.parent = parent;
	}

	public DControl parent() {
		return parent;
	}
}
