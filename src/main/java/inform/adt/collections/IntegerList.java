/*
 * An int list that doubles its array when full. toArray copies only the first count items.
 */
package inform.adt.collections;

import java.util.Arrays;

/**
 * A growable list of ints.
 */
public class IntegerList {
	private int[] items;
	private int count = 0;

	public IntegerList(int capacity) {
		// Keeps at least one slot, so that doubling in add never grows a zero-length array to
		// zero.
		items = new int[Math.max(capacity, 1)];
	}

	public void add(int value) {
		if (count == items.length) {
			items = Arrays.copyOf(items, 2 * count);
		}
		items[count++] = value;
	}

	public boolean empty() {
		return count == 0;
	}

	public int[] toArray() {
		return Arrays.copyOf(items, count);
	}
}
