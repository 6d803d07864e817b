package inform.agent.mtd.obj.report;

/**
 * Field control, written under kind code 0x07; it holds the base control content.
 */
public class DReportField extends DReportControl {

	public DReportField(int id, int options) {
		// Kind code 0x07 is what identifies a field in the stored form.
		super(0x07, id, options);
	}
}
