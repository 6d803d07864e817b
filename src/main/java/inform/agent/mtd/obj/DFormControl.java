package inform.agent.mtd.obj;

/**
 * A control of a form, referred to by its id.
 */
public class DFormControl extends DControl {
	public DFormControl(DControl parent) {
		super(parent);
	}
}
