package se.ixdazo.sportbladet.result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import se.ixdazo.sportbladet.PlayerSelectedListener;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.ResultDownloadData;
import se.ixdazo.sportbladet.data.TournamentRankingStat;
import se.ixdazo.sportbladet.fotboll.data.AbstractTournamentRankingStat;

/**
 * Base of the ranking pages: the players in feed order with their place, team, matches played and
 * the page's figures. Players with the same figures share a place. A tapped player goes to the
 * outer screen, which shows his details. Needs no arguments.
 */
public abstract class ResultRankingFragment<T extends AbstractTournamentRankingStat> extends ResultPageFragment {

	private PlayerSelectedListener outer;
	private boolean showTeamName = true;
	private RankingAdapter adapter;

	public void setOuterFragment(PlayerSelectedListener outer) {
		this.outer = outer;
	}

	/**
	 * @param showTeamName true for a tournament's ranking, whose players come from several teams;
	 *            false for one team's players, where the team column would say the same on every row
	 */
	public void reloadData(ResultDownloadData data, boolean showTeamName) {
		this.showTeamName = showTeamName;
		setResultData(data);
	}

	/** The page's rows; an empty list when the ranking is empty. */
	protected abstract List<T> getRows(TournamentRankingStat statistics);

	/** The titles of the page's figures, as string ids. */
	protected abstract int[] getValueTitleIds();

	/** The row's figures, in the order of the titles. */
	protected abstract int[] getValues(T row);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_result_ranking, container, false);
		adapter = new RankingAdapter(inflater);
		final ListView listView = (ListView) rootView.findViewById(R.id.rankingList);
		listView.setAdapter(adapter);
		listView.setEmptyView(rootView.findViewById(R.id.rankingEmptyText));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				T row = adapter.getItem(position);
				if (outer != null) {
					outer.displayPlayerInfo(row.getPlayerId(), row.getPlayerName(), row.getTeamName());
				}
			}
		});
		return rootView;
	}

	@Override
	protected void bindData(ResultDownloadData data) {
		View header = getView().findViewById(R.id.rankingHeader);
		int[] titleIds = getValueTitleIds();
		String[] titles = new String[titleIds.length];
		for (int i = 0; i < titleIds.length; i++) {
			titles[i] = getString(titleIds[i]);
		}
		bindRow(header, "", getString(R.string.ranking_player), getString(R.string.ranking_team),
				getString(R.string.ranking_matches), titles);
		TournamentRankingStat statistics = data.getStatistics();
		adapter.setRows(statistics != null ? getRows(statistics) : Collections.<T> emptyList());
	}

	private void bindRow(View row, String place, String player, String team, String matches, String[] values) {
		((TextView) row.findViewById(R.id.rankPosition)).setText(place);
		((TextView) row.findViewById(R.id.rankPlayerName)).setText(player);
		TextView teamView = (TextView) row.findViewById(R.id.rankTeamName);
		teamView.setText(team);
		teamView.setVisibility(showTeamName ? View.VISIBLE : View.GONE);
		((TextView) row.findViewById(R.id.rankMatches)).setText(matches);
		((TextView) row.findViewById(R.id.rankValue1)).setText(values[0]);
		TextView secondValue = (TextView) row.findViewById(R.id.rankValue2);
		secondValue.setVisibility(values.length > 1 ? View.VISIBLE : View.GONE);
		secondValue.setText(values.length > 1 ? values[1] : "");
	}

	private class RankingAdapter extends BaseAdapter {

		private final LayoutInflater inflater;
		private List<T> rows = new ArrayList<T>();
		private final List<Integer> places = new ArrayList<Integer>();

		RankingAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		void setRows(List<T> rows) {
			this.rows = rows;
			places.clear();
			for (int i = 0; i < rows.size(); i++) {
				boolean tie = i > 0 && Arrays.equals(getValues(rows.get(i)), getValues(rows.get(i - 1)));
				places.add(tie ? places.get(i - 1) : i + 1);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public T getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return rows.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView : inflater.inflate(R.layout.list_item_ranking, parent, false);
			T row = rows.get(position);
			int[] values = getValues(row);
			String[] texts = new String[values.length];
			for (int i = 0; i < values.length; i++) {
				texts[i] = Integer.toString(values[i]);
			}
			bindRow(view, Integer.toString(places.get(position)), row.getPlayerName(), row.getTeamName(),
					Integer.toString(row.getMatchesPlayedInTournament()), texts);
			return view;
		}
	}
}
