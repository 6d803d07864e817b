/*
 * Holds a named mutex for a script. Closing it asks the system library to release the mutex by its
 * key, either directly or when the owning task closes.
 */
package inform.agent.scripts.util;

import inform.adt.Strings;
import inform.agent.scripts.libs.SystemLibrary;
import inform.common.SmartScriptableObject;

import java.io.Closeable;
import java.io.IOException;

/**
 * Мьютекс, управляемый скриптом.
 */

public class ScriptMutex extends SmartScriptableObject implements Closeable {

	public ScriptMutex(String key, SystemLibrary systemLibrary) {
		assert(!Strings.isVoid(key));
		this.key = key;
		this.systemLibrary = systemLibrary;
		systemLibrary.task.registerCloseable(this);
	}

	@PropertyTag
	public String getName() {
		return key;
	}

	@Override
	@FunctionTag
	public void close() throws IOException {
		// The library reference is cleared after release, so a repeated close does nothing.
		if (systemLibrary != null) {
			systemLibrary.closeMutex(key);
			systemLibrary = null;
		}
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}

	private final String key;
	private SystemLibrary systemLibrary;
}
