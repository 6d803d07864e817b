package inform.agent.mtd.obj;

/**
 * The signature editor component (type code 0x2be).
 */
public class DSignEditorComponent extends NonVisualComponent {
	public DSignEditorComponent(int id, int options, String dslLib) {
		// This code goes into hdr[0] when the header is written.
		super(0x2be, id, options, dslLib);
	}
}
