package inform.agent.mtd.obj;

/**
 * The Gantt chart component (type code 0x0b).
 */
public class DGanttChartComponent extends NonVisualComponent {
	public DGanttChartComponent(int id, int options, String dslLib) {
		// The type code is fixed here; the id, options and library come from the caller.
		super(0x0b, id, options, dslLib);
	}
}
