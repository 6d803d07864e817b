package inform.agent.mtd.obj.report;

/**
 * Barcode control, written under kind code 0x0c; it holds the base control content.
 */
public class DReportBarcode extends DReportControl {

	public DReportBarcode(int id, int options) {
		// Kind code 0x0c is what identifies a barcode in the stored form.
		super(0x0c, id, options);
	}
}
