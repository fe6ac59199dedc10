/*
 * Shows tournaments as groups and their teams as toggle rows, letting the user switch push topics
 * on or off per team. The constructor groups topics by the numeric teamId attribute into
 * TopicsHolder entries, then keeps only teams that have topics and only tournaments left with at
 * least one such team. Each row's toggle carries its team's holder as a tag. Flipping it writes
 * the new state into the holder and into every Topic in it, which are the same objects the caller
 * passed in.
 */
package se.ixdazo.sportbladet.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.Team;
import se.ixdazo.sportbladet.data.Topic;
import se.ixdazo.sportbladet.data.Tournament;

public class NotificationsExpandableListAdapter extends BaseExpandableListAdapter {

	private static final Logger log = Logger.getLogger();

	private List<TopicTournament> tournaments;
	private final LayoutInflater inflater;
	private List<TopicsHolder> topicsHolders = new ArrayList<TopicsHolder>();

	public NotificationsExpandableListAdapter(Context context, List<Topic> topics, List<Tournament> tournaments) {
		inflater = LayoutInflater.from(context);
		// put all topics in topicHolder, topicHolder gets created if not present
		for (Topic topic : topics) {
			TopicsHolder topicsHolder = getTopicsHolderForTeam(getTeamId(topic));
			// A team's flag takes the value of its last topic: topics A (subscribed) then B (not)
			// for team 12 leave team 12 shown as unsubscribed.
			topicsHolder.subscribed = topic.subscribed;
			topicsHolder.topics.add(topic);
		}

		// Group positions index only the kept tournaments, so a tournament whose teams all lack
		// topics never appears.
		this.tournaments = new ArrayList<TopicTournament>(tournaments.size());
		for(Tournament tournament : tournaments) {
			List<TopicTeam> topicTeams = new ArrayList<TopicTeam>();
			for(Team team : tournament.getTeams()) {
				if (hasTopics(team)) {
					topicTeams.add(new TopicTeam(team));
				} else {
					log.warn("team = %s, does not have topics defined", team);
				}
			}
			if (!topicTeams.isEmpty()) {
				this.tournaments.add(new TopicTournament(tournament, topicTeams));
			}
		}
	}

	/**
	 * Looks up the holder through the same helper the grouping loop used, keyed by the team's id.
	 */
	private boolean hasTopics(Team team) {
		TopicsHolder topicsHolder = getTopicsHolderForTeam(team.getId());
		return !topicsHolder.topics.isEmpty();
	}

	private TopicsHolder getTopicsHolderForTeam(int teamId) {
		return TopicsHolder.getOrCreateTopicsHolderForTeam(teamId, topicsHolders);
	}

	/**
	 * A teamId that does not parse as an integer, null included, becomes -1, so all such topics
	 * share the holder for -1.
	 */
	private int getTeamId(Topic topic) {
		String teamIdAsString = topic.getAttribute("teamId");
		int teamId = -1;
		try {
			teamId = Integer.parseInt(teamIdAsString);
		} catch (NumberFormatException e) {
			// not a number, keep -1
		}
		return teamId;
	}

	@Override
	public TopicTeam getChild(int groupPosition, int childPosition) {
		return tournaments.get(groupPosition).getTeams().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return tournaments.get(groupPosition).getTeams().size();
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
		ViewGroup parent) {
		View itemView = convertView;
		if (convertView == null) {
			itemView = inflater.inflate(R.layout.list_item_toggle_button, parent, false);
			// A tap anywhere on the row is forwarded to the toggle, so the whole row flips the
			// subscription.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewHolder viewHolder = (ViewHolder) v.getTag();
					viewHolder.toggleButton.performClick();
				}
			});

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) itemView.findViewById(R.id.imageView);
			viewHolder.textView = (TextView) itemView.findViewById(R.id.title);
			viewHolder.toggleButton = (ToggleButton) itemView.findViewById(R.id.toggleButton);
			viewHolder.toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The holder comes from the button's tag, which is reset on every bind, so a
					// recycled row always writes to the team it currently shows.
					TopicsHolder topicsHolder = (TopicsHolder) buttonView.getTag();
					checkboxChanged(topicsHolder, isChecked);
				}
			});

			itemView.setTag(viewHolder);
		}

		ViewHolder viewHolder = (ViewHolder) itemView.getTag();
		TopicTeam topicTeam = getChild(groupPosition, childPosition);
		viewHolder.textView.setText(topicTeam.getName());
		viewHolder.imageView.setVisibility(View.GONE);

		TopicsHolder topicsHolder = getTopicsHolderForTeam(topicTeam.getTeamId());
		// The tag must be set before setChecked: if the state changes, setChecked fires the
		// listener, which would otherwise write the new state into the previously shown team's
		// topics.
		viewHolder.toggleButton.setTag(topicsHolder);
		boolean subscribed = false;
		if (topicsHolder == null) {
			log.warn("holder is null for team = %s", topicTeam);
		} else {
			subscribed = topicsHolder.subscribed;
		}
		viewHolder.toggleButton.setChecked(subscribed);

		return itemView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return tournaments.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return tournaments.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids are tournament ids, not positions.
		return tournaments.get(groupPosition).getTournamentId();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.list_item_simple, null);
			GroupViewHolder viewHolder = new GroupViewHolder();
			viewHolder.title = (TextView) view.findViewById(R.id.title);
			viewHolder.imageView = (ImageView) view.findViewById(R.id.ImageView);
			view.setTag(viewHolder);
		}

		GroupViewHolder viewHolder = (GroupViewHolder) view.getTag();

		viewHolder.title.setText(tournaments.get(groupPosition).getTournamentName());

		// The arrow icon is chosen on every bind because a recycled group view may come from a
		// group in the other state.
		if (isExpanded) {
			viewHolder.imageView.setImageResource(R.drawable.ic_expanded);
		} else {
			viewHolder.imageView.setImageResource(R.drawable.ic_expand);
		}

		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int chilPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	private static class ViewHolder {
		ImageView imageView;
		TextView textView;
		ToggleButton toggleButton;
	}

	static class GroupViewHolder {
		TextView title;
		ImageView imageView;
	}

	/**
	 * Null holders are ignored. Otherwise the team flag and each topic's subscribed field change
	 * in place, so the caller's topic list reflects the toggle.
	 */
	private static void checkboxChanged(TopicsHolder topicsHolder, boolean checked) {
		if (topicsHolder != null) {
			topicsHolder.subscribed = checked;
			for (Topic topic : topicsHolder.topics) {
				topic.subscribed = checked;
			}
		}
	}

	private static class TopicTeam {
		private Team team;

		public TopicTeam(Team team) {
			this.team = team;
		}

		public String getName() {
			return team.getName();
		}

		public int getTeamId() {
			return team.getId();
		}
	}

	private static class TopicTournament {
		private Tournament tournament;
		private List<TopicTeam> teams;

		public TopicTournament(Tournament tournament, List<TopicTeam> teams) {
			this.tournament = tournament;
			this.teams = teams;
		}

		public String getTournamentName() {
			return tournament.getName();
		}

		public int getTournamentId() {
			return tournament.getId();
		}

		public List<TopicTeam> getTeams() {
			return teams;
		}
	}

}
