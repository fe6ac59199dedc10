package se.ixdazo.sportbladet.follow;

import java.util.ArrayList;
import java.util.List;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.SportBaseFragment;
import se.ixdazo.sportbladet.data.FollowedTeam;
import se.ixdazo.sportbladet.data.FollowedTournament;
import se.ixdazo.sportbladet.data.Team;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.event.TournamentListReadEvent;
import se.ixdazo.sportbladet.util.ImageDownloader;
import se.ixdazo.sportbladet.util.PropertiesHelper;
import se.ixdazo.sportbladet.util.TitleAndImageUrlItem;

/**
 * Base of the teams list and the follow screens: section headers and items (teams with their logo,
 * tournaments with their flag, the "add" entry), built from the sport's tournament list. An item
 * may carry an action text that tells what a tap on it does.
 * <p>
 * The rows are rebuilt on every resume and when the tournament list has been read, so a screen
 * shows what the follow stores hold when it comes back on top.
 */
public abstract class FollowListFragment extends SportBaseFragment {

	/** An entry that is only a text, such as the "add" entry. */
	protected static class TextItem implements TitleAndImageUrlItem {

		private final String title;

		public TextItem(String title) {
			this.title = title;
		}

		@Override
		public String getTitleString() {
			return title;
		}

		@Override
		public String getImageUrl() {
			return null;
		}
	}

	/** A section header, or an item with an optional action text. */
	protected static class Row {

		final String header;
		final TitleAndImageUrlItem item;
		final String action;

		private Row(String header, TitleAndImageUrlItem item, String action) {
			this.header = header;
			this.item = item;
			this.action = action;
		}

		public static Row header(String title) {
			return new Row(title, null, null);
		}

		public static Row item(TitleAndImageUrlItem item, String action) {
			return new Row(null, item, action);
		}
	}

	private ListView listView;
	private RowAdapter adapter;
	private boolean progressShown;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_follow_list, container, false);
		adapter = new RowAdapter(inflater);
		listView = (ListView) rootView.findViewById(R.id.followListView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Row row = adapter.getItem(position);
				if (row.item != null) {
					onItemClicked(row.item);
				}
			}
		});
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		getEventBus().register(this);
		showRows();
	}

	@Override
	public void onPause() {
		super.onPause();
		getEventBus().unregister(this);
		hideProgress();
	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		showRows();
	}

	public void onEventMainThread(TournamentListReadEvent event) {
		showRows();
	}

	/**
	 * Rebuilds the rows. While the tournament list is still being read the activity's progress is
	 * shown, unless the "silentLoading" argument asks for one quiet load.
	 */
	protected void showRows() {
		if (adapter == null || !isAdded()) {
			return;
		}
		List<Tournament> tournaments = null;
		if (needsTournamentList()) {
			tournaments = getTournamentWithTeamsListForSport(PropertiesHelper.getTournamentsUrl());
			if (tournaments == null) {
				if (!progressShown && !consumeSilentLoading()) {
					progressShown = true;
					showTabBarProgress();
				}
				return;
			}
		}
		consumeSilentLoading();
		hideProgress();
		adapter.setRows(createRows(tournaments));
	}

	/** False for screens that show only what their arguments hold. */
	protected boolean needsTournamentList() {
		return true;
	}

	/** The rows to show; the tournament list is null when the screen needs none. */
	protected abstract List<Row> createRows(List<Tournament> tournaments);

	protected abstract void onItemClicked(TitleAndImageUrlItem item);

	/**
	 * A followed team as listed in the first tournament that has it, or null when no tournament
	 * has it (such an id stays stored but is not shown).
	 */
	protected static FollowedTeam findFollowedTeam(List<Tournament> tournaments, String teamId) {
		for (Tournament tournament : tournaments) {
			for (Team team : tournament.getTeams()) {
				if (Integer.toString(team.getId()).equals(teamId)) {
					return FollowedTeam.createFollowedTeamFromTeam(tournament, team, true,
							PropertiesHelper.getSportProperties());
				}
			}
		}
		return null;
	}

	/** The followed tournaments in follow order; ids of tournaments not in the list are left out. */
	protected List<FollowedTournament> getFollowedTournamentsInOrder(List<Tournament> tournaments) {
		List<Integer> ids = new FollowedTournamentsProperties(getActivity(), getSportProperties()).getTournamentIds();
		List<FollowedTournament> all = FollowedTournament.createFollowedTournamentListFromTournament(ids,
				new FollowedTeamsProperties(getActivity(), getSportProperties()).getTeamIds(), tournaments,
				getSportProperties());
		List<FollowedTournament> result = new ArrayList<FollowedTournament>();
		for (Integer id : ids) {
			for (FollowedTournament tournament : all) {
				if (tournament.getId() == id) {
					result.add(tournament);
					break;
				}
			}
		}
		return result;
	}

	private void hideProgress() {
		if (progressShown) {
			progressShown = false;
			hideTabBarProgress();
		}
	}

	private boolean consumeSilentLoading() {
		Bundle arguments = getArguments();
		if (arguments == null) {
			return false;
		}
		boolean silent = arguments.getBoolean("silentLoading", false);
		arguments.putBoolean("silentLoading", false);
		return silent;
	}

	private class RowAdapter extends BaseAdapter {

		private static final int TYPE_HEADER = 0;
		private static final int TYPE_ITEM = 1;

		private final LayoutInflater inflater;
		private List<Row> rows = new ArrayList<Row>();

		RowAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		void setRows(List<Row> rows) {
			this.rows = rows;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Row getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return rows.get(position).header != null ? TYPE_HEADER : TYPE_ITEM;
		}

		/**
		 * A list that is drawn before it is laid out again, such as a hidden list removed with an
		 * animation after its rows changed, still asks about its former rows.
		 */
		@Override
		public boolean isEnabled(int position) {
			return position < rows.size() && rows.get(position).item != null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Row row = rows.get(position);
			if (row.header != null) {
				View view = convertView != null ? convertView
						: inflater.inflate(R.layout.list_item_follow_section, parent, false);
				((TextView) view.findViewById(R.id.followSectionTitle)).setText(row.header);
				return view;
			}
			View view = convertView != null ? convertView : inflater.inflate(R.layout.list_item_follow, parent, false);
			((TextView) view.findViewById(R.id.followTitle)).setText(row.item.getTitleString());
			TextView actionView = (TextView) view.findViewById(R.id.followAction);
			actionView.setText(row.action);
			actionView.setVisibility(row.action != null ? View.VISIBLE : View.GONE);
			ImageView imageView = (ImageView) view.findViewById(R.id.followImage);
			String imageUrl = row.item.getImageUrl();
			ImageDownloader downloader = getImageDownLoader();
			if (StringUtils.isEmpty(imageUrl) || downloader == null) {
				imageView.setVisibility(View.GONE);
			} else {
				imageView.setVisibility(View.VISIBLE);
				// A recycled row must not show the previous row's image while this one loads.
				imageView.setImageDrawable(null);
				downloader.downloadImage(ImageDownloader.createUri(imageUrl), imageView);
			}
			return view;
		}
	}
}
