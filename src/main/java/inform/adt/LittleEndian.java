/*
 * Reads and writes ints, longs and doubles as little-endian bytes at an offset in a byte array.
 * Reads mask each byte with 0xFF so that a byte's sign does not spread into the higher bits.
 */
package inform.adt;

/**
 * Little-endian numbers in byte arrays.
 */
public class LittleEndian {
	public static byte getByte(byte[] buf, int offset) {
		return buf[offset];
	}

	public static int getInt(byte[] buf, int offset) {
		return (buf[offset] & 0xFF) | (buf[offset + 1] & 0xFF) << 8 | (buf[offset + 2] & 0xFF) << 16 | (buf[offset + 3] & 0xFF) << 24;
	}

	public static long getLong(byte[] buf, int offset) {
		// The low int is masked to 32 bits so its sign cannot fill the high half. For example, low
		// bytes FF FF FF FF give 0xFFFFFFFF, not -1.
		return (getInt(buf, offset) & 0xFFFFFFFFL) | (long)getInt(buf, offset + 4) << 32;
	}

	public static double getDouble(byte[] buf, int offset) {
		return Double.longBitsToDouble(getLong(buf, offset));
	}

	public static void setByte(byte value, byte[] buf, int offset) {
		buf[offset] = value;
	}

	public static void setInteger(int value, byte[] buf, int offset) {
		for (int index = 0; index < 4; index++) {
			buf[offset + index] = (byte)(value >>> (8 * index));
		}
	}

	public static void setDouble(double value, byte[] buf, int offset) {
		long bits = Double.doubleToLongBits(value);
		setInteger((int)bits, buf, offset);
		setInteger((int)(bits >>> 32), buf, offset + 4);
	}

	public static int[] toIntArray(byte[] buf) {
		// Trailing bytes that do not make a whole int are dropped, so 10 bytes give 2 ints.
		int[] result = new int[buf.length / 4];
		for (int index = 0; index < result.length; index++) {
			result[index] = getInt(buf, 4 * index);
		}
		return result;
	}

	/** The first count ints of a, packed; the inverse of toIntArray. */
	public static byte[] intArrayToBinary(int[] a, int count) {
		// count must not exceed a.length.
		byte[] result = new byte[4 * count];
		for (int index = 0; index < count; index++) {
			setInteger(a[index], result, 4 * index);
		}
		return result;
	}
}
