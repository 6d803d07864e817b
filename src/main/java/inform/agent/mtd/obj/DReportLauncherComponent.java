package inform.agent.mtd.obj;

/**
 * The report launcher component (type code 0xc9).
 */
public class DReportLauncherComponent extends NonVisualComponent {
	public DReportLauncherComponent(int id, int options, String dslLib) {
		// The type code goes to NonVisualComponent with the id, options and library.
		super(0xc9, id, options, dslLib);
	}
}
