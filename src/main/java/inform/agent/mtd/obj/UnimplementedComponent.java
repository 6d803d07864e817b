package inform.agent.mtd.obj;

/**
 * A component whose type code this code does not know; it keeps its type code.
 */
public class UnimplementedComponent extends NonVisualComponent {
	public UnimplementedComponent(int type, int id, int options, String dslLib) {
		super(type, id, options, dslLib);
	}
}
