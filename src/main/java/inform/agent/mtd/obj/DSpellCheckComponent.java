package inform.agent.mtd.obj;

/**
 * The spell check component (type code 0x0a).
 */
public class DSpellCheckComponent extends NonVisualComponent {
	public DSpellCheckComponent(int id, int options, String dslLib) {
		// This code is placed in hdr[0] when the header is stored.
		super(0x0a, id, options, dslLib);
	}
}
