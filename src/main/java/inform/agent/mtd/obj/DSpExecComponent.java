package inform.agent.mtd.obj;

/**
 * The stored procedure component (type code 0x1f5).
 */
public class DSpExecComponent extends NonVisualComponent {
	public DSpExecComponent(int id, int options, String dslLib) {
		// Stored into hdr[0] as the type code when the component is written.
		super(0x1f5, id, options, dslLib);
	}
}
