package inform.agent.mtd.obj;

/**
 * The node launcher component (type code 0x259).
 */
public class DNodeLauncherComponent extends NonVisualComponent {
	public DNodeLauncherComponent(int id, int options, String dslLib) {
		super(0x259, id, options, dslLib);
	}
}
