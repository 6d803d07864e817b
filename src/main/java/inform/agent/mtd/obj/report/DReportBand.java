package inform.agent.mtd.obj.report;

/**
 * Band control, written under kind code 0x01; it holds the base control content.
 */
public class DReportBand extends DReportControl {

	public DReportBand(int id, int options) {
		// Kind code 0x01 is what identifies a band in the stored form.
		super(0x01, id, options);
	}
}
