package inform.agent.mtd.obj.report;

/**
 * Image control, written under kind code 0x0a; it holds the base control content.
 */
public class DReportImage extends DReportControl {

	public DReportImage(int id, int options) {
		// Kind code 0x0a is what identifies an image in the stored form.
		super(0x0a, id, options);
	}
}
