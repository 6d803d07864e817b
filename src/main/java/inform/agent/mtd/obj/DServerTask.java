package inform.agent.mtd.obj;

/**
 * The server task component (type code 0x09).
 */
public class DServerTask extends NonVisualComponent {
	public DServerTask(int id, int options, String dslLib) {
		// This code is what storeTaggedContent puts into hdr[0].
		super(0x09, id, options, dslLib);
	}
}
