package inform.agent.mtd.obj;

/**
 * The script launcher component (type code 0x12d).
 */
public class DScriptLauncher extends NonVisualComponent {
	public DScriptLauncher(int id, int options, String dslLib) {
		// The type code is handed on with the other arguments.
		super(0x12d, id, options, dslLib);
	}
}
