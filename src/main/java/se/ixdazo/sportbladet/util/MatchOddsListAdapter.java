package se.ixdazo.sportbladet.util;

import java.util.List;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.Odds;

/**
 * Rows of 1/X/2 odds, each beside the provider's prematch banner. The match pages add the rows to
 * a layout of their own rather than to a list.
 */
public class MatchOddsListAdapter extends BaseAdapter {

	private final List<Odds> odds;
	private final int bannerDrawableId;

	/** A banner id of 0 leaves the banner out. */
	public MatchOddsListAdapter(List<Odds> odds, int bannerDrawableId) {
		this.odds = odds;
		this.bannerDrawableId = bannerDrawableId;
	}

	@Override
	public int getCount() {
		return odds.size();
	}

	@Override
	public Object getItem(int position) {
		return odds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_match_odds, parent, false);
		Odds item = odds.get(position);
		ImageView banner = (ImageView) view.findViewById(R.id.oddsBanner);
		if (bannerDrawableId == 0) {
			banner.setVisibility(View.GONE);
		} else {
			banner.setImageResource(bannerDrawableId);
			banner.setVisibility(View.VISIBLE);
		}
		((TextView) view.findViewById(R.id.homeOdds)).setText(item.getHomeOdds());
		((TextView) view.findViewById(R.id.drawOdds)).setText(item.getDrawOdds());
		((TextView) view.findViewById(R.id.awayOdds)).setText(item.getAwayOdds());
		return view;
	}
}
