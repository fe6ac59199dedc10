/*
 * Shows one tournament's standings as a header above a single list, in which each table adds a
 * header row and then its team rows. onCreateView inflates the layout and builds the TableAdapter.
 * bindData fills the header from the arguments or the serialized tournament, sorts the downloaded
 * tables by total games played, and passes them to the adapter with the team id to mark. bindData
 * uses the views and adapter made in onCreateView, so it must run after it.
 */
package se.ixdazo.sportbladet.result;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.ResultDownloadData;
import se.ixdazo.sportbladet.data.Team;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.data.TournamentTable;
import se.ixdazo.sportbladet.util.AbSportApplication;
import se.ixdazo.sportbladet.util.ImageDownloader;

/**
 * The tournament's standings: a header with the tournament's name and flag, then every table of
 * the tournament, the most interesting first. When the arguments name a team ("teamId"), its rows
 * are marked.
 * <p>
 * Arguments: "tournament", "tournamentName", "tournamentCountryName" (optional), "teamId"
 * (optional).
 */
public class ResultTableFragment extends ResultPageFragment {

	private ImageView headerImageView;
	private TextView headerTitleView;
	/**
	 * Created empty in onCreateView; every bindData call replaces its rows through setTables.
	 */
	private TableAdapter adapter;

	/**
	 * A new list, the tables with the most games played first: a league's total table before its
	 * home and away tables, groups in feed order. Null (no table loaded) gives an empty list.
	 */
	public static List<TournamentTable> sortTablesMostInterestingFirst(List<TournamentTable> tables) {
		if (tables == null) {
			return new ArrayList<TournamentTable>();
		}
		// Sorts a copy, so the caller's list keeps its order.
		List<TournamentTable> result = new ArrayList<TournamentTable>(tables);
		Collections.sort(result, new Comparator<TournamentTable>() {
			@Override
			public int compare(TournamentTable a, TournamentTable b) {
				// Comparing b with a gives a descending order. Collections.sort is stable, so
				// tables with equal totals keep their feed order. A total table summing 30 games
				// goes before home and away tables of 15 each, and those two stay as fed.
				return Integer.valueOf(gamesPlayed(b)).compareTo(gamesPlayed(a));
			}
		});
		return result;
	}

	/** The team's 0-based row in the table, or -1 when it is not there. */
	public static int getTeamTablePosition(Team team, List<Team> tableData) {
		if (team == null || tableData == null) {
			return -1;
		}
		// Found with the list's indexOf, so by Team's equals; a team listed twice gives its first
		// row.
		return tableData.indexOf(team);
	}

	/**
	 * Sums the played column over all teams; four teams with 10 games each give 40, which ranks
	 * the table against the others.
	 */
	private static int gamesPlayed(TournamentTable table) {
		int played = 0;
		for (Team team : table.getTableData()) {
			played += team.getPlayed();
		}
		return played;
	}

	public void reloadData(ResultDownloadData data) {
		setResultData(data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_result_table, container, false);
		headerImageView = (ImageView) rootView.findViewById(R.id.resultHeaderImage);
		headerTitleView = (TextView) rootView.findViewById(R.id.resultHeaderTitle);
		adapter = new TableAdapter(inflater);
		((ListView) rootView.findViewById(R.id.resultTableList)).setAdapter(adapter);
		return rootView;
	}

	/** The header's title; the tournament's name as given. */
	protected String getTournamentName(String tournamentName) {
		// Protected so a subclass may change the title; here the name passes through unchanged,
		// null included.
		return tournamentName;
	}

	/** The header's image, the flag of the tournament's country; null when the country is unknown. */
	protected URI getHeaderImageUri() {
		// The country argument wins, and only when it is absent is the serialized tournament's
		// country used. An empty country or no application gives no image.
		String country = getArguments() != null ? getArguments().getString("tournamentCountryName") : null;
		Tournament tournament = getTournament();
		if (country == null && tournament != null) {
			country = tournament.getCountry();
		}
		AbSportApplication application = getSportApplication();
		if (StringUtils.isEmpty(country) || application == null) {
			return null;
		}
		return application.getCountryFlagUriFromImageName(country);
	}

	@Override
	protected void bindData(ResultDownloadData data) {
		String name = getArguments() != null ? getArguments().getString("tournamentName") : null;
		if (name == null && getTournament() != null) {
			name = getTournament().getName();
		}
		headerTitleView.setText(getTournamentName(name));
		URI imageUri = getHeaderImageUri();
		ImageDownloader downloader = getImageDownLoader();
		// Without a URI or a downloader, the image view is hidden rather than left showing an old
		// image.
		if (imageUri == null || downloader == null) {
			headerImageView.setVisibility(View.GONE);
		} else {
			headerImageView.setVisibility(View.VISIBLE);
			downloader.downloadImage(imageUri, headerImageView);
		}
		// 0 when the arguments hold no "teamId"; each team row whose id equals this value is
		// marked.
		int markedTeamId = getArguments() != null ? getArguments().getInt("teamId", 0) : 0;
		adapter.setTables(sortTablesMostInterestingFirst(data.getTableData()), markedTeamId);
	}

	private Tournament getTournament() {
		return getArguments() != null ? (Tournament) getArguments().getSerializable("tournament") : null;
	}

	/** Per table a header row (its name and the column titles), then its teams in table order. */
	private static class TableAdapter extends BaseAdapter {

		private final LayoutInflater inflater;
		/** A TournamentTable for a header row, a Team for a team row. */
		private final List<Object> rows = new ArrayList<Object>();
		/** The team row's 1-based position, or 0 for a header row. */
		private final List<Integer> positions = new ArrayList<Integer>();
		/**
		 * Team id drawn bold on the marked background; set by each setTables call.
		 */
		private int markedTeamId;

		TableAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		/**
		 * Flattens the tables into rows and positions, two lists kept the same length so that
		 * index i of one matches index i of the other. Two tables of three and two teams give
		 * seven rows with positions 0,1,2,3,0,1,2.
		 */
		void setTables(List<TournamentTable> tables, int markedTeamId) {
			this.markedTeamId = markedTeamId;
			// Clearing both lists first makes each call replace the earlier tables instead of
			// adding to them.
			rows.clear();
			positions.clear();
			for (TournamentTable table : tables) {
				rows.add(table);
				positions.add(0);
				for (int i = 0; i < table.getTableData().size(); i++) {
					rows.add(table.getTableData().get(i));
					positions.add(i + 1);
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
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// With two view types, the list passes getView a recycled view only from a row of the
			// same type, so each convertView already has the matching header or team layout.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return rows.get(position) instanceof Team ? 1 : 0;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Together with isEnabled returning false for every position, no row can be selected
			// or clicked.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object row = rows.get(position);
			if (row instanceof TournamentTable) {
				View view = convertView != null ? convertView
						: inflater.inflate(R.layout.list_item_result_table_header, parent, false);
				TextView nameView = (TextView) view.findViewById(R.id.tableName);
				String name = ((TournamentTable) row).getName();
				nameView.setText(name);
				// A table without a name shows no name line.
				nameView.setVisibility(StringUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
				Resources res = view.getResources();
				// The header reuses the team row's column ids and fills them with column titles,
				// leaving the position column empty.
				setText(view, R.id.tablePosition, "", false);
				setText(view, R.id.tableTeamName, res.getString(R.string.table_team), false);
				setText(view, R.id.tablePlayed, res.getString(R.string.table_played), false);
				setText(view, R.id.tableWon, res.getString(R.string.table_won), false);
				setText(view, R.id.tableDrawn, res.getString(R.string.table_drawn), false);
				setText(view, R.id.tableLost, res.getString(R.string.table_lost), false);
				setText(view, R.id.tableGoals, res.getString(R.string.table_goals), false);
				setText(view, R.id.tablePoints, res.getString(R.string.table_points), false);
				return view;
			}
			Team team = (Team) row;
			View view = convertView != null ? convertView : inflater.inflate(R.layout.list_item_result_table_row, parent, false);
			// Compared by id, so the team is marked in every table it appears in.
			boolean marked = team.getId() == markedTeamId;
			// Resource 0 clears the marked background that a recycled row may still carry.
			view.setBackgroundResource(marked ? R.color.table_row_marked : 0);
			// Shows the 1-based position stored by setTables, not the list index; the third team
			// of the second table shows 3.
			setText(view, R.id.tablePosition, Integer.toString(positions.get(position)), marked);
			setText(view, R.id.tableTeamName, team.getName(), marked);
			setText(view, R.id.tablePlayed, Integer.toString(team.getPlayed()), marked);
			setText(view, R.id.tableWon, Integer.toString(team.getWon()), marked);
			setText(view, R.id.tableDrawn, Integer.toString(team.getDrawn()), marked);
			setText(view, R.id.tableLost, Integer.toString(team.getLost()), marked);
			setText(view, R.id.tableGoals, team.getGoalsFor() + "-" + team.getGoalsAgainst(), marked);
			setText(view, R.id.tablePoints, Integer.toString(team.getPoints()), marked);
			return view;
		}

		private static void setText(View row, int id, String text, boolean bold) {
			TextView view = (TextView) row.findViewById(id);
			view.setText(text);
			// The typeface is set on every bind, so a recycled marked row does not stay bold.
			view.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		}
	}
}
