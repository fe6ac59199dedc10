/*
 * Lists a schedule handed in through reloadData as rows of round headers, each followed by that
 * round's games. The base page keeps the data and calls bindData once the view exists, which
 * rebuilds the adapter's rows from the schedule. A tap on a game row turns the Game into a Match
 * and passes it to the host activity when the activity implements the listener, together with the
 * tournament and shortcut flag from the arguments. Otherwise the tap is only logged.
 */
package se.ixdazo.sportbladet.result;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import se.ixdazo.android.util.DateUtils;
import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.Game;
import se.ixdazo.sportbladet.data.Match;
import se.ixdazo.sportbladet.data.MatchBasicInfo;
import se.ixdazo.sportbladet.data.ResultDownloadData;
import se.ixdazo.sportbladet.data.Round;
import se.ixdazo.sportbladet.data.Schedule;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.util.MatchStatus;

/**
 * The tournament's (or one team's) games, round by round. A tapped game opens its match through
 * the host activity.
 * <p>
 * Arguments: "tournament" (the games' tournament), "shortcutInvoked" (optional: the screen was
 * opened from a match's shortcut).
 */
public class ResultScheduleFragment extends ResultPageFragment {

	/**
	 * Implemented by the host activity; with any other activity a tap only logs a warning.
	 */
	public interface OnMatchSelectedFromScheduleListener {
		void onMatchSelectedFromSchedule(Tournament tournament, MatchBasicInfo match, boolean invokedFromShortcut);
	}

	private static final Logger log = Logger.getLogger();

	private ScheduleAdapter adapter;

	/**
	 * May be called before the view exists; the base keeps the data and binds it later.
	 */
	public void reloadData(ResultDownloadData data) {
		setResultData(data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_result_schedule, container, false);
		adapter = new ScheduleAdapter(inflater);
		ListView listView = (ListView) rootView.findViewById(R.id.resultScheduleList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows are disabled by isEnabled, and the Game check keeps any other row
				// from reaching the cast.
				Object row = adapter.getItem(position);
				if (row instanceof Game) {
					Tournament tournament = getArguments() != null
							? (Tournament) getArguments().getSerializable("tournament") : null;
					displayMatchInfo(tournament, Match.createMatchFromGame((Game) row));
				}
			}
		});
		return rootView;
	}

	@Override
	protected void bindData(ResultDownloadData data) {
		// A null schedule leaves the list empty.
		adapter.setSchedule(data.getSchedule());
	}

	/** Opens the match through the host activity. */
	protected void displayMatchInfo(Tournament tournament, Match match) {
		Activity activity = getActivity();
		if (activity instanceof OnMatchSelectedFromScheduleListener) {
			// Missing arguments or a missing flag count as not opened from a shortcut.
			boolean shortcut = getArguments() != null && getArguments().getBoolean("shortcutInvoked", false);
			((OnMatchSelectedFromScheduleListener) activity).onMatchSelectedFromSchedule(tournament,
					match.getBasicInfo(), shortcut);
		} else {
			log.warn("No one to show match %d", match.getId());
		}
	}

	/** Per round a header row, then its games in feed order. */
	private class ScheduleAdapter extends BaseAdapter {

		private final LayoutInflater inflater;
		/** An Integer (the round's number) for a header row, a Game for a game row. */
		private final List<Object> rows = new ArrayList<Object>();

		ScheduleAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		/**
		 * Replaces all rows. For round A with 2 games and round B with 1, the rows are 1, game,
		 * game, 2, game, since headers are numbered from 1 by list position and not by anything in
		 * the Round.
		 */
		void setSchedule(Schedule schedule) {
			rows.clear();
			if (schedule != null) {
				List<Round> rounds = schedule.getRounds();
				for (int i = 0; i < rounds.size(); i++) {
					rows.add(i + 1);
					rows.addAll(rounds.get(i).getGames());
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no id of their own, so the id is the position.
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two row types make the ListView recycle a header's view only for a header and a
			// game's view only for a game, and the casts in getView depend on that.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return rows.get(position) instanceof Game ? 1 : 0;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// False makes the ListView ask isEnabled about each row.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Headers cannot be tapped or selected; only games can.
			return rows.get(position) instanceof Game;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object row = rows.get(position);
			if (!(row instanceof Game)) {
				TextView view = (TextView) (convertView != null ? convertView
						: inflater.inflate(R.layout.list_item_result_round, parent, false));
				// The round number fills the format argument of the round title string.
				view.setText(getString(R.string.result_round, (Integer) row));
				return view;
			}
			Game game = (Game) row;
			View view = convertView != null ? convertView : inflater.inflate(R.layout.list_item_result_game, parent, false);
			((TextView) view.findViewById(R.id.gameDate)).setText(DateUtils.getDayMonth(game.getMatchDate()));
			((TextView) view.findViewById(R.id.homeTeamName)).setText(game.getHomeTeam().getName());
			((TextView) view.findViewById(R.id.awayTeamName)).setText(game.getAwayTeam().getName());
			// A game not started shows its kickoff, one called off its status, any other its score.
			String result;
			if (game.getStatus() == MatchStatus.NOT_STARTED) {
				result = game.getMatchTime();
			} else if (game.getStatus() == MatchStatus.POSTPONED || game.getStatus() == MatchStatus.CANCELLED) {
				result = getString(game.getStatus().getNameId());
			} else {
				// The scores are joined as text, so a 2-1 game reads "2 - 1". Every status other
				// than the three above takes this branch.
				result = game.getHomeTeam().getScore() + " - " + game.getAwayTeam().getScore();
			}
			((TextView) view.findViewById(R.id.gameResult)).setText(result);
			return view;
		}
	}
}
