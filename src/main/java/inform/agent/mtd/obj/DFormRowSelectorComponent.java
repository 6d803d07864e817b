package inform.agent.mtd.obj;

/**
 * The form row selector component (type code 0x03).
 */
public class DFormRowSelectorComponent extends NonVisualComponent {
	public DFormRowSelectorComponent(int id, int options, String dslLib) {
		// The type code is fixed here; the id, options and library come from the caller.
		super(0x03, id, options, dslLib);
	}
}
