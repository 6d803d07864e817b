package inform.agent.mtd.obj.report;

/**
 * A control whose kind code this code does not know; it keeps the code and holds the base control
 * content.
 */
public class UninplementedReportControl extends DReportControl {

	public UninplementedReportControl(int type, int id, int options) {
		// The unknown kind code is kept so the control is written back under it.
		super(type, id, options);
	}
}
