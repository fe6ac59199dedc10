package se.ixdazo.sportbladet.follow;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.SharedPreferences;

import de.greenrobot.event.EventBus;
import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.util.SportProperties;

/**
 * The tournaments the user follows, stored on the device in follow order. Until the user has
 * changed them, the sport's settings name the followed tournaments. Every change is posted on the
 * event bus, so the menus and the results list can update.
 */
public class FollowedTournamentsProperties {

	/** A tournament was added to the followed tournaments. */
	public static class TournamentAddedEvent {
	}

	/** The followed tournaments were replaced as a whole. */
	public static class TournamentsSetEvent {
	}

	private static final Logger log = Logger.getLogger();

	private static final String PREFS_NAME = "followedTournaments_";
	private static final String KEY_TOURNAMENT_IDS = "tournamentIds";

	private final SharedPreferences preferences;
	private final SportProperties sportProperties;

	/** One store per sport. Safe to create and read from any thread. */
	public FollowedTournamentsProperties(Context context, SportProperties sportProperties) {
		this.sportProperties = sportProperties;
		preferences = context.getSharedPreferences(PREFS_NAME + sportProperties.getSportType().name(),
				Context.MODE_PRIVATE);
	}

	/** In follow order; a new list each call. */
	public List<Integer> getTournamentIds() {
		if (!preferences.contains(KEY_TOURNAMENT_IDS)) {
			return new ArrayList<Integer>(sportProperties.getDefaultFollowedTournamentIds());
		}
		List<Integer> result = new ArrayList<Integer>();
		for (String id : FollowedIds.split(preferences.getString(KEY_TOURNAMENT_IDS, ""))) {
			try {
				result.add(Integer.valueOf(id));
			} catch (NumberFormatException e) {
				log.warn("Skipping stored tournament id %s", id);
			}
		}
		return result;
	}

	/** Follows the tournament, last in order. A followed tournament is left as it is. */
	public void addTournamentId(int tournamentId) {
		List<Integer> ids = getTournamentIds();
		if (!ids.contains(tournamentId)) {
			ids.add(tournamentId);
			store(ids);
			log.debug("Tournament %d followed", tournamentId);
			EventBus.getDefault().post(new TournamentAddedEvent());
		}
	}

	/** Replaces the followed tournaments, keeping the given order. */
	public void setTournamentIds(List<Integer> tournamentIds) {
		store(tournamentIds);
		EventBus.getDefault().post(new TournamentsSetEvent());
	}

	private void store(List<Integer> ids) {
		preferences.edit().putString(KEY_TOURNAMENT_IDS, FollowedIds.join(ids)).commit();
	}
}
