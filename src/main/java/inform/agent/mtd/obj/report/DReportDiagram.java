package inform.agent.mtd.obj.report;

/**
 * Diagram control, written under kind code 0x32; it holds the base control content.
 */
public class DReportDiagram extends DReportControl {

	public DReportDiagram(int id, int options) {
		// Kind code 0x32 is what identifies a diagram in the stored form.
		super(0x32, id, options);
	}
}
