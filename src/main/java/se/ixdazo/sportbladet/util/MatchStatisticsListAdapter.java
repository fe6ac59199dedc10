/*
 * Shows match statistics for the home and away team side by side, one row per statistic. Each row
 * has a label, both values, and a bar split between the two teams' shirt colours. Only keys found
 * in the label map and in both teams' statistic maps get a row, in the label map's key iteration
 * order. Each row parses both values as integers, sets the bar's length to their sum and fills it
 * up to the home value.
 */
package se.ixdazo.sportbladet.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.Match;
import se.ixdazo.sportbladet.data.TeamInformation;
import se.ixdazo.sportbladet.fotboll.footballfield.shirt.ShirtFactory;

public class MatchStatisticsListAdapter extends BaseAdapter {

	private Map<String, String> homeStatisticsMap;
	private Map<String, String> awayStatisticsMap;
	/**
	 * Maps a statistic key to the label shown for it. Its keys decide which statistics are
	 * candidates for a row.
	 */
	private Map<String, String> matchStatisticsKeys;
	private List<String> statisticsKeysOrder;

	private int homeColor;
	private int awayColor;

	/**
	 * The only key whose values are shown with a percent sign.
	 */
	private static final String BALL_POSSESSION = "ballPossession";

	private LayoutInflater mInflater;

	public MatchStatisticsListAdapter(Map<String, String> matchStatisticsKeys, Match match) {
		this.matchStatisticsKeys = matchStatisticsKeys;
		this.homeStatisticsMap = match.getHomeStatisticsMap();
		this.awayStatisticsMap = match.getAwayStatisticsMap();
		// Each colour is the main colour of the team's player shirt, passed through
		// ShirtFactory.addAlpha. The colours are fixed for the life of the adapter.
		this.homeColor = getColor(match.getHomeTeamInformation());
		this.awayColor = getColor(match.getAwayTeamInformation());

		List<String> statisticsKeysOrder = new ArrayList<String>();
		for (String key : matchStatisticsKeys.keySet()) {
			// A null statistics map for either team leaves the order empty, so the adapter shows
			// no rows.
			if (null != homeStatisticsMap && homeStatisticsMap.containsKey(key)
					&& null != awayStatisticsMap && awayStatisticsMap.containsKey(key)) {
				statisticsKeysOrder.add(key);
			}
		}
		this.statisticsKeysOrder = statisticsKeysOrder;
	}

	private int getColor(TeamInformation teamInformation) {
		return ShirtFactory.addAlpha(teamInformation.getPlayerShirt().getMainColor());
	}

	@Override
	public boolean isEnabled(int pos) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;

		if (needNewView(convertView)) {
			view = inflate(parent.getContext(), R.layout.list_item_match_statistics);
			holder = new ViewHolder();

			holder.statisticsType = (TextView) view.findViewById(R.id.statisticsType);
			holder.homeStatisticValue = (TextView) view.findViewById(R.id.homeStatistics);
			holder.awayStatisticValue = (TextView) view.findViewById(R.id.awayStatistics);
			holder.progresBar = (ProgressBar) view.findViewById(R.id.progressBar);
			view.setTag(holder);

		} else {
			view = convertView;
		}

		holder = (ViewHolder) view.getTag();
		String key = statisticsKeysOrder.get(position);

		String homeValue = homeStatisticsMap.get(key);
		String awayValue = awayStatisticsMap.get(key);
		// Both values must parse as integers, otherwise Integer.valueOf throws
		// NumberFormatException. They are parsed before any percent sign is appended.
		int homeNumber = Integer.valueOf(homeValue);
		int awayNumber = Integer.valueOf(awayValue);

		holder.statisticsType.setText(matchStatisticsKeys.get(key));

		if (BALL_POSSESSION.equals(key)) {
			homeValue += "%";
			awayValue += "%";
		}
		holder.homeStatisticValue.setText(homeValue);
		holder.awayStatisticValue.setText(awayValue);

		// With home 3 and away 1, the bar gets a max of 4 and a progress of 3, so it is filled
		// three quarters of its length.
		holder.progresBar.setMax(homeNumber + awayNumber);
		holder.progresBar.setProgress(homeNumber);

		LayerDrawable progressLayerDrawable = (LayerDrawable) holder.progresBar
				.getProgressDrawable();
		// Layer 1 of the bar's layer drawable is tinted with the home colour and layer 0 with the
		// away colour. SRC_ATOP keeps each layer's shape and replaces its colour.
		Drawable firstElement = progressLayerDrawable.getDrawable(1);
		Drawable secondElement = progressLayerDrawable.getDrawable(0);
		firstElement.setColorFilter(homeColor, PorterDuff.Mode.SRC_ATOP);
		secondElement.setColorFilter(awayColor, PorterDuff.Mode.SRC_ATOP);

		return view;
	}

	private View inflate(Context context, int layout) {
		if (mInflater == null) {
			mInflater = LayoutInflater.from(context);
		}
		return mInflater.inflate(layout, null);
	}

	private boolean needNewView(View convertView) {
		return convertView == null || !(convertView.getTag() instanceof ViewHolder);
	}

	@Override
	public int getCount() {
		return statisticsKeysOrder.size();
	}

	@Override
	public Object getItem(int pos) {
		return statisticsKeysOrder.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	private static class ViewHolder {
		TextView statisticsType;
		TextView homeStatisticValue;
		TextView awayStatisticValue;
		ProgressBar progresBar;
	}

}
