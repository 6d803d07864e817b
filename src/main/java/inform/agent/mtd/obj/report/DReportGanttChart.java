package inform.agent.mtd.obj.report;

/**
 * Gantt chart control, written under kind code 0x34; it holds the base control content.
 */
public class DReportGanttChart extends DReportControl {

	public DReportGanttChart(int id, int options) {
		// Kind code 0x34 is what identifies a Gantt chart in the stored form.
		super(0x34, id, options);
	}
}
