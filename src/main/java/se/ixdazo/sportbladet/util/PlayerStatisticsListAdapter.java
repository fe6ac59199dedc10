/*
 * Lists a player's statistics as name and value rows. Only keys present in both the label map and
 * the player's statistics map become rows, in the label map's iteration order. Each row shows the
 * label for the key beside the player's value.
 */
package se.ixdazo.sportbladet.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.fotboll.data.PlayerStatistics;

public class PlayerStatisticsListAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;

	private List<String> statisticsKeysOrder;
	private Map<String, String> playerStatisticsMap;
	private Map<String, String> playerStatisticsKeys;
	
	public PlayerStatisticsListAdapter(Map<String, String> playerStatisticsKeys, PlayerStatistics playerStatistics) {
		this.playerStatisticsKeys = playerStatisticsKeys;
		this.playerStatisticsMap = playerStatistics.getStatisticsMap();
		statisticsKeysOrder = new ArrayList<String>();
		for (String key : playerStatisticsKeys.keySet()) {
			if (this.playerStatisticsMap.containsKey(key)) {
				statisticsKeysOrder.add(key);
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View itemView = convertView;
		// Rebuilds the row when the recycled view carries some other tag instead of this
		// ViewHolder.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			itemView = inflate(parent.getContext(), R.layout.list_item_playerstatistics);
			ViewHolder viewHolder = new ViewHolder();

			viewHolder.statisticsName = (TextView) itemView.findViewById(R.id.statisticsName);
			viewHolder.statisticsValue = (TextView) itemView.findViewById(R.id.statisticsValue);

			itemView.setTag(viewHolder);
		}

		ViewHolder viewHolder = (ViewHolder) itemView.getTag();

		// position indexes statisticsKeysOrder, so the displayed row matches getCount and getItem.
		String key = statisticsKeysOrder.get(position);
		String value = playerStatisticsMap.get(key);

		viewHolder.statisticsName.setText(playerStatisticsKeys.get(key));
		viewHolder.statisticsValue.setText(value);

		return itemView;
	}

	private View inflate(Context context, int id) {
		// The inflater is created on first use from the parent's context and reused afterwards.
		if (mInflater == null) {
			mInflater = LayoutInflater.from(context);
		}
		return mInflater.inflate(id, null);
	}
	
	@Override
	public int getCount() {
		return statisticsKeysOrder.size();
	}

	@Override
	public Object getItem(int position) {
		return statisticsKeysOrder.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class ViewHolder {
		TextView statisticsName;
		TextView statisticsValue;
	}
}
