/*
 * Each row is inflated or recycled and filled with the kickoff, "home - away" and the channel of
 * the MatchTvInfo at its position. The list is held by reference, not copied, so setMatchTvList
 * only changes what later calls read.
 */
package se.ixdazo.sportbladet.util;

import java.util.Collections;
import java.util.List;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.MatchTvInfo;

/**
 * Display-only rows of televised matches: kickoff, the teams and the channel. Empty until a list
 * is set.
 */
public class MatchTvListAdapter extends BaseAdapter {

	/**
	 * An empty list, not null, so getCount gives 0 before any list is set.
	 */
	private List<MatchTvInfo> matchTvList = Collections.emptyList();

	/** The owner of the list notifies the change. */
	public void setMatchTvList(List<MatchTvInfo> matchTvList) {
		this.matchTvList = matchTvList;
	}

	@Override
	public int getCount() {
		return matchTvList.size();
	}

	@Override
	public Object getItem(int position) {
		return matchTvList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row is disabled, so a tap selects nothing.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when its id is this layout's row id; any other view gets
		// a freshly inflated row.
		View view = convertView != null && convertView.getId() == R.id.matchTvRow ? convertView
				: LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_match_tv, parent, false);
		MatchTvInfo info = matchTvList.get(position);
		((TextView) view.findViewById(R.id.tvMatchTime)).setText(info.getMatchTime());
		((TextView) view.findViewById(R.id.tvMatchTeams)).setText(info.getHomeTeamName() + " - " + info.getAwayTeamName());
		((TextView) view.findViewById(R.id.tvChannel)).setText(info.getChannel());
		return view;
	}
}
