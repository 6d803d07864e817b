package inform.agent.scripts.zip;

import inform.common.SmartScriptableObject;

import java.util.zip.ZipEntry;

/**
 * Элемент архива для записи.
 */

public class ZipWriterEntry extends SmartScriptableObject {

	public ZipWriterEntry(ZipEntry entry) {
		// getEntry returns this same object, not a new entry.
		this._entry = entry;
	}

	@Override
	public String getClassName() {
		return "ZipWriterEntry";
	}

	public ZipEntry getEntry() {
		return _entry;
	}

	protected final ZipEntry _entry;
	// The writer opens the entry while this is set and then clears it.
	boolean _canModified = true;
}
