package inform.agent.scripts;

import inform.agent.scripts.stat.ProfileItem;

/**
 * Context of server-side statements: every statement executed with it adds its request, time and
 * records to the profile.
 */
public class SSContext {
	/**
	 * One profile per context, so every statement run with it adds to the same totals.
	 */
	private final ProfileItem profile = new ProfileItem();

	public ProfileItem getProfile() {
		return profile;
	}
}
