/*
 * Turns two substitute lists into one flat sequence: home title, home substitutes, away title,
 * away substitutes. getCount, getItem and getView all use the same position arithmetic. getItem
 * returns either the title String or the TeamPlayer, and getView shows the title or the player's
 * name in a plain TextView.
 */
package se.ixdazo.sportbladet.fotboll.footballfield;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import se.ixdazo.sportbladet.data.TeamPlayer;

public class BenchAdapter extends BaseAdapter {

	private String homeTitle, awayTitle;
	private List<TeamPlayer> homeSubstitutions, awaySubstitutions;

	public BenchAdapter(String homeTitle, String awayTitle, List<TeamPlayer> homeSub, List<TeamPlayer> awaySub) {
		this.homeTitle = homeTitle;
		this.awayTitle = awayTitle;
		this.homeSubstitutions = homeSub;
		this.awaySubstitutions = awaySub;
	}

	@Override public int getCount() {
		// The 2 counts the two title rows. With 3 home and 2 away substitutes the count is 7:
		// position 0 is the home title, 1–3 are home players, 4 is the away title and 5–6 are away
		// players.
		return 2 + homeSubstitutions.size() + awaySubstitutions.size();
	}

	@Override public Object getItem(int position) {
		if (position == 0)
			return homeTitle;
		if (position <= homeSubstitutions.size())
			return homeSubstitutions.get(position-1);						
		if (position == homeSubstitutions.size()+1)
			return awayTitle;
		if (position <= homeSubstitutions.size()+awaySubstitutions.size()+1)		
			return awaySubstitutions.get(position - 2 - homeSubstitutions.size());		
		throw new IndexOutOfBoundsException("Position "+position+" does not exist. Must be between 0 and "+(homeSubstitutions.size() + awaySubstitutions.size()+1));
	}

	@Override public long getItemId(int position) {
		// Ids are shifted by one from the positions, so position 0 gets id 1.
		return position+1;
	}

	@Override public View getView(int position, View convertView, ViewGroup parent) {
		String text = null;

		if (position < 0 || (homeSubstitutions.size() + awaySubstitutions.size() + 2) < position)
			throw new IndexOutOfBoundsException("Position "+position+" does not exist. Must be between 0 and "+(homeSubstitutions.size()+awaySubstitutions.size()+1));

		if (position == 0) {
			text = homeTitle;
		} else if (position <= homeSubstitutions.size()) {
			text = homeSubstitutions.get(position-1).getName();
		} else if (position == homeSubstitutions.size()+1) {
			text = awayTitle;
		} else if (position <= homeSubstitutions.size()+awaySubstitutions.size()+1) {
			text = awaySubstitutions.get(position - 2 - homeSubstitutions.size()).getName();
		}

		// A new TextView is built on every call, and convertView is not reused.
		TextView v = new TextView(parent.getContext());
		v.setText(text);
		return v;
	}

}
