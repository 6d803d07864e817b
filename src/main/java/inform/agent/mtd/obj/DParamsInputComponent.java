package inform.agent.mtd.obj;

/**
 * The parameters input component (type code 0x06).
 */
public class DParamsInputComponent extends NonVisualComponent {
	public DParamsInputComponent(int id, int options, String dslLib) {
		// The type code goes to NonVisualComponent with the id, options and library.
		super(0x06, id, options, dslLib);
	}
}
