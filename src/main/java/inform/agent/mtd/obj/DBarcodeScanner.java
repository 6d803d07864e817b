package inform.agent.mtd.obj;

/**
 * The barcode scanner component (type code 0x194).
 */
public class DBarcodeScanner extends NonVisualComponent {
	public DBarcodeScanner(int id, int options, String dslLib) {
		// The type code is fixed here; the id, options and library come from the caller.
		super(0x194, id, options, dslLib);
	}
}
