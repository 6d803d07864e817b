package inform.agent.mtd.obj;

/**
 * The period adjusting component (type code 0x08).
 */
public class DPeriodAdjust extends NonVisualComponent {
	public DPeriodAdjust(int id, int options, String dslLib) {
		// The type code is passed on with the id, options and library.
		super(0x08, id, options, dslLib);
	}
}
