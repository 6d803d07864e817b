package inform.agent.mtd.obj;

/**
 * The message exchange component (type code 0x25a).
 */
public class DMessageExchange extends NonVisualComponent {
	public DMessageExchange(int id, int options, String dslLib) {
		// The type code goes to NonVisualComponent with the id, options and library.
		super(0x25a, id, options, dslLib);
	}
}
