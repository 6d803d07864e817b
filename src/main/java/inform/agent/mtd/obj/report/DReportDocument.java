package inform.agent.mtd.obj.report;

/**
 * Document control, written under kind code 0x33; it holds the base control content.
 */
public class DReportDocument extends DReportControl {

	public DReportDocument(int id, int options) {
		// Kind code 0x33 is what identifies a document in the stored form.
		super(0x33, id, options);
	}
}
