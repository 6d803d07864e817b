package inform.agent.mtd.obj;

/**
 * The agreement document info component (type code 0x322).
 */
public class DAgreementDocInfoComponent extends NonVisualComponent {
	public DAgreementDocInfoComponent(int id, int options, String dslLib) {
		// The type code is fixed here; the id, options and library come from the caller.
		super(0x322, id, options, dslLib);
	}
}
