package inform.agent.mtd.obj;

/**
 * The signature selector component (type code 0x2bd).
 */
public class DSignSelectorComponent extends NonVisualComponent {
	public DSignSelectorComponent(int id, int options, String dslLib) {
		// The header takes this type code in hdr[0] on store.
		super(0x2bd, id, options, dslLib);
	}
}
