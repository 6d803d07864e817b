package inform.agent.mtd.obj;

/**
 * The popup menu component (type code 0x05).
 */
public class DPopupMenuComponent extends NonVisualComponent {
	public DPopupMenuComponent(int id, int options, String dslLib) {
		// The type code is handed to NonVisualComponent with the other arguments.
		super(0x05, id, options, dslLib);
	}
}
