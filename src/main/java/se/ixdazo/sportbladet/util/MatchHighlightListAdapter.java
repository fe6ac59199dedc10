/*
 * Feeds a list of match events to a ListView, one read-only row per event. Each row shows the
 * event's minute, an icon chosen from its event type, and its phrase. The list can be swapped with
 * setEventList, which tells the view to redraw. Rows are recycled through a ViewHolder kept in
 * each view's tag.
 */
package se.ixdazo.sportbladet.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.Event;
import se.ixdazo.sportbladet.fotboll.data.FotballEvent;

public class MatchHighlightListAdapter extends BaseAdapter {

	/**
	 * Starts as an empty list so that the count is zero until a list is set.
	 */
	private List<Event> eventList = Collections.emptyList();
	private LayoutInflater mInflater;

	public MatchHighlightListAdapter(List<Event> events) {
		this.setEventList(events);
	}

	/**
	 * Replaces the shown list without copying it, then calls notifyDataSetChanged so the attached
	 * view rebinds its rows.
	 */
	public void setEventList(List<Event> events) {
		eventList = events;
		notifyDataSetChanged();
	}

	@Override
	public boolean isEnabled(int pos) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Event event = eventList.get(position);

		View view = null;
		ViewHolder holder = null;

		// A convertView without this adapter's ViewHolder tag is not reused.
		if (needNewView(convertView)) {
			view = inflate(parent.getContext(), R.layout.list_item_match_highlights);
			holder = new ViewHolder();
			holder.matchMinute = (TextView) view.findViewById(R.id.matchMinute);
			holder.eventType = (ImageView) view.findViewById(R.id.eventType);
			holder.eventDescription = (TextView) view.findViewById(R.id.eventDescription);

			view.setTag(holder);

		} else {
			view = convertView;
		}

		holder = (ViewHolder) view.getTag();
		setMatchMinute(holder.matchMinute, event.getMatchMinute());
		// The icon comes from the event's type string; the phrase is shown as given.
		holder.eventType.setImageResource(FotballEvent.getDrawableIdForEvent(event.getEventType()));
		holder.eventDescription.setText(event.getPhrase());

		return view;
	}

	/**
	 * A minute of zero or less shows nothing; a minute of 90 shows 90'.
	 */
	private void setMatchMinute(TextView matchMinute, int time) {
		if (time <= 0) {
			matchMinute.setText("");
		} else {
			matchMinute.setText(Integer.toString(time) + "'");
		}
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
		return eventList.size();
	}

	@Override
	public Object getItem(int pos) {
		return eventList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	private static class ViewHolder {
		TextView matchMinute;
		ImageView eventType;
		TextView eventDescription;
	}

}
