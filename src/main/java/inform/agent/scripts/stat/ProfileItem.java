package inform.agent.scripts.stat;

/**
 * Объект профилирования скриптового элемента.
 */

public class ProfileItem implements Comparable<ProfileItem> {
	
	/**
	 * Добавить количество элементов в запросе.
	 */
	
	public void addRecordCount(int count) {
		recordCount += count;
	}

	/**
	 * Инкрементировать количество элементов в запросе.
	 */

	public void incRecordCount() {
		++recordCount;
	}

	/**
	 * Увеличить счетчик доступа к скрипту.
	 */

	public void addAccessCount() {
		++accessCount;
	}

	/**
	 * Увеличить время выполнения запроса.
	 */
	
	public void addRequestTime(long time) {
		requestTime += time;
	}

	/**
	 * Увеличить количество запросов в скрипте.
	 */

	public void addRequestCount() {
		++requestCount;
	}

	/**
	 * Сравнить два профилировщика.
	 * @param p - другой профилировщик
	 * <p>
	 * @return результат сравнения
	 */

	@Override
	public int compareTo(ProfileItem p) {
		// Ordering is descending: greater requestTime sorts first, ties broken by greater
		// requestCount; a null argument sorts after every item.
		if (p == null) return 1;
		if (requestTime < p.requestTime) return 1;
		if (requestTime > p.requestTime) return -1;
		if (requestCount < p.requestCount) return 1;
		if (requestCount > p.requestCount) return -1;
		return 0;
	}

	/**
	 * Два профилировщика равны, если их профили совпадают.
	 */

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ProfileItem) {
			// Equality ignores recordCount and accessCount, so items with equal time and request
			// count are equal even if other counters differ.
			return compareTo((ProfileItem)obj) == 0;
		}
		return false;
	}

	/**
	 * Количество строк в запросе.
	 */

	protected int recordCount = 0;

	/**
	 * Количество обращений к данному скрипту.
	 */

	protected int accessCount = 0;

	/**
	 * Количество запросов, выполненных скриптом.
	 */

	protected long requestCount = 0;

	/**
	 * Время выполнения запросов.
	 */

	protected long requestTime = 0;

	/**
	 * Вычислить профиль для скрипта.
	 * @param profile - текущий профиль
	 */

	public void getProfile(StringBuilder profile) {
		// requestTime is divided by 1000 for display in seconds, e.g. 2500 prints as 2.5 s.
		profile.append("          request time:  ").append(requestTime/1000.).append(" s\n")
			.append("          request count: ").append(requestCount).append('\n')
			.append("          record count:  ").append(recordCount).append('\n')
			.append("          access count:  ").append(accessCount);
	}
}
