package se.ixdazo.sportbladet.util;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.Topic;

/**
 * One row per topic: its description and a toggle. The toggle writes straight into the Topic
 * object, so the caller's list holds the user's choices.
 */
public class SillyNotificationsListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private List<Topic> topics = new ArrayList<Topic>();

	public SillyNotificationsListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<Topic> topics) {
		this.topics = topics;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return topics.size();
	}

	@Override
	public Topic getItem(int position) {
		return topics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return topics.get(position).topicId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = inflater.inflate(R.layout.list_item_toggle_button, parent, false);
			row.findViewById(R.id.imageView).setVisibility(View.GONE);
			final ToggleButton toggleButton = (ToggleButton) row.findViewById(R.id.toggleButton);
			// A tap anywhere on the row toggles.
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleButton.performClick();
				}
			});
			toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					((Topic) buttonView.getTag()).subscribed = isChecked;
				}
			});
		}
		Topic topic = getItem(position);
		ToggleButton toggleButton = (ToggleButton) row.findViewById(R.id.toggleButton);
		// Tagged before setChecked: on a recycled row setChecked fires the listener, which must
		// write into this row's topic, not the previous one.
		toggleButton.setTag(topic);
		toggleButton.setChecked(topic.subscribed);
		((TextView) row.findViewById(R.id.title)).setText(topic.topicDesc);
		return row;
	}
}
