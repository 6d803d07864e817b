package inform.agent.scripts;

import inform.common.SmartScriptableObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * Двоичные данные в скрипте.
 */

public class BinaryObject extends SmartScriptableObject {

	public BinaryObject() {
		// Starts with an empty array, never null, so toByteArray gives zero bytes until loaded.
		this(new byte[0]);
	}

	public BinaryObject(byte[] data) {
		this.data = data;
	}

	/**
	 * Загрузить данные из потока до его конца; поток не закрывается.
	 */

	public void loadFromStream(InputStream in) throws IOException {
		data = in.readAllBytes();
	}

	public byte[] toByteArray() {
		// The array itself is returned, so changes to it change this object.
		return data;
	}

	private byte[] data;
}
