package se.ixdazo.sportbladet.follow;

import java.util.List;

import android.content.Context;
import android.content.SharedPreferences;

import de.greenrobot.event.EventBus;
import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.util.SportProperties;

/**
 * The teams the user follows, stored on the device in follow order. Ids are kept as decimal
 * strings, the form the menus key teams by. Every change is posted on the event bus, so the menus
 * and the screens showing followed teams can update.
 */
public class FollowedTeamsProperties {

	/** A team was added to the followed teams. */
	public static class TeamAddedEvent {
	}

	/** A team was removed from the followed teams. */
	public static class TeamRemovedEvent {

		private final String id;

		TeamRemovedEvent(String id) {
			this.id = id;
		}

		/** The removed team's id. */
		public String getId() {
			return id;
		}
	}

	/** The followed teams were replaced as a whole. */
	public static class TeamsSetEvent {
	}

	private static final Logger log = Logger.getLogger();

	private static final String PREFS_NAME = "followedTeams_";
	private static final String KEY_TEAM_IDS = "teamIds";

	private final SharedPreferences preferences;

	/** One store per sport. Safe to create and read from any thread. */
	public FollowedTeamsProperties(Context context, SportProperties sportProperties) {
		preferences = context.getSharedPreferences(PREFS_NAME + sportProperties.getSportType().name(),
				Context.MODE_PRIVATE);
	}

	/** In follow order; a new list each call. */
	public List<String> getTeamIds() {
		return FollowedIds.split(preferences.getString(KEY_TEAM_IDS, ""));
	}

	/** Follows the team, or stops following it when it is followed already. */
	public void addOrRemoveTeamId(String teamId) {
		List<String> ids = getTeamIds();
		if (ids.remove(teamId)) {
			store(ids);
			log.debug("Team %s no longer followed", teamId);
			EventBus.getDefault().post(new TeamRemovedEvent(teamId));
		} else {
			ids.add(teamId);
			store(ids);
			log.debug("Team %s followed", teamId);
			EventBus.getDefault().post(new TeamAddedEvent());
		}
	}

	/** Replaces the followed teams, keeping the given order. */
	public void setTeamIds(List<String> teamIds) {
		store(teamIds);
		EventBus.getDefault().post(new TeamsSetEvent());
	}

	private void store(List<String> ids) {
		preferences.edit().putString(KEY_TEAM_IDS, FollowedIds.join(ids)).commit();
	}
}
