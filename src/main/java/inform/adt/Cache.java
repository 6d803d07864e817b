package inform.adt;

import java.util.HashMap;

/**
 * A keyed store of loaded objects; callers synchronize on the cache itself.
 */
public class Cache<K, V> {
	/**
	 * A plain HashMap with no locking of its own; null keys and values are allowed.
	 */
	private final HashMap<K, V> items = new HashMap<K, V>();

	public V get(K key) {
		// Returns null both when the key is absent and when null was stored.
		return items.get(key);
	}

	public void put(K key, V value) {
		items.put(key, value);
	}

	public void remove(K key) {
		items.remove(key);
	}
}
