/*
 * Backs an expandable list of tournaments grouped by country. Each group is a Country from
 * setData, and its children are that country's FollowedTournament entries. The first group is
 * treated as the favourites section: its rows show each tournament's own country flag, while other
 * groups show the flag on the header instead. Row views are recycled through view holders kept in
 * each view's tag. Tapping a row hands the tournament it currently shows to the
 * ItemSelectedListener. A separate set of selected ids is stored and returned but plays no part in
 * drawing.
 */
package se.ixdazo.sportbladet.util;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.Country;
import se.ixdazo.sportbladet.data.FollowedTournament;

public class ResultsTournamentSectionExpandableAdapter extends BaseExpandableListAdapter {

	public interface ItemSelectedListener {

		void tournamentSelected(FollowedTournament tournament);
	}

	private static final Logger log = Logger.getLogger();

	private final LayoutInflater inflater;
	/**
	 * May be null; tournamentSelected checks it before forwarding a click.
	 */
	private ItemSelectedListener listener;

	private List<Country> sectionConfig;
	/**
	 * Replaced wholesale by setSelectedSectionsIds. As a set it drops duplicates, so ids [3, 3, 7]
	 * come back from getSelectedTournamentIds as two ids, in no guaranteed order.
	 */
	private Set<Integer> selectedSectionsIds = new HashSet<Integer>();

	private int inactiveColor;
	private AbSportApplication application;

	public ResultsTournamentSectionExpandableAdapter(AbSportApplication application, ItemSelectedListener itemSelectedListener) {

		this.application = application;
		this.listener = itemSelectedListener;

		inflater = LayoutInflater.from(application.getBaseContext());

		// Grey used for placeholder rows in the favourites group; every bind first restores the
		// holder's saved colours, so it never sticks to a reused row.
		inactiveColor = application.getResources().getColor(R.color.match_inactive_team_color);
	}

	public void setData(List<Country> list) {

		// The list is kept by reference, not copied, and notifyDataSetChanged makes the list view
		// re-query counts and rebind visible rows.
		this.sectionConfig = list;
		notifyDataSetChanged();
	}

	public void setSelectedSectionsIds(List<Integer> list) {
		selectedSectionsIds = new HashSet<Integer>(list);
	}

	public List<Integer> getSelectedTournamentIds() {
		return new ArrayList<Integer>(selectedSectionsIds);
	}

	@Override
	public FollowedTournament getChild(int groupPos, int childPos) {

		Country section = sectionConfig.get(groupPos);
		return section.getTournamentList().get(childPos);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		return sectionConfig.get(groupPosition).getTournamentList().size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		// Child rows use the tournament-result layout; a recycled view already carries its
		// ViewHolder in the tag.
		if (convertView == null) {
			convertView = createGroupItemView(parent);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		log.debug("group = %d, child = %d", groupPosition, childPosition);

		FollowedTournament tournament = getChild(groupPosition, childPosition);
		// A recycled row may have been a greyed placeholder.
		holder.textView.setTextColor(holder.textColors);

		// In group 0 the flag comes from each tournament's own country field; in other groups the
		// header already shows the country flag, so the row flag is hidden.
		if (isFavoriteTournament(groupPosition)) {

			// an id of 0 marks a placeholder entry without a real tournament
			if (tournament.getId() == 0) {
				holder.textView.setTextColor(inactiveColor);
				holder.countryFlagImageView.setVisibility(View.GONE);
			} else {

				String url = application.getCountryFlagUrlFromImageName(tournament.getCountry());
				application.getImageDownloader().downloadImage(ImageDownloader.createUri(url), holder.countryFlagImageView);

				holder.countryFlagImageView.setVisibility(View.VISIBLE);
			}
		} else {
			holder.countryFlagImageView.setVisibility(View.GONE);
		}

		// Stored so the click listener, which reads the tag at click time, reports the tournament
		// this row shows now rather than the one it was first inflated for.
		holder.tournament = tournament;
		holder.textView.setText(tournament.getName());

		return convertView;
	}

	/**
	 * Decided by position alone: whatever Country is first in the list given to setData is treated
	 * as favourites.
	 */
	private boolean isFavoriteTournament(int groupPosition) {
		return (groupPosition == 0);
	}

	@Override
	public Object getGroup(int groupPosition) {

		return sectionConfig.get(groupPosition);
	}

	@Override
	public int getGroupCount() {

		// Before setData, sectionConfig is null and the count is 0, so the list view never asks
		// for groups or children; the other methods rely on that.
		return sectionConfig == null ? 0 : sectionConfig.size();
	}

	@Override
	public long getGroupId(int groupPosition) {

		// The id is the hash of the country name, so it stays the same when groups move; two
		// countries with the same name get the same id.
		return sectionConfig.get(groupPosition).getName().hashCode();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		// A convert view is reused only when its tag holds a GroupViewHolder; anything else,
		// including null, gets a freshly inflated header.
		if (!canReuseGroupViewWithSeveralItems(convertView)) {
			convertView = createGroupView();
		}

		GroupViewHolder holder = (GroupViewHolder) convertView.getTag();

		Country section = sectionConfig.get(groupPosition);

		String name = section.getName();

		holder.title.setText(name);

		if (isFavoriteTournament(groupPosition)) {
			holder.countryFlagImageView.setVisibility(View.GONE);
		} else {
			holder.countryFlagImageView.setVisibility(View.VISIBLE);
			// The header flag is looked up by the same country name shown as the title.
			String url = application.getCountryFlagUrlFromImageName(name);
			application.getImageDownloader().downloadImage(ImageDownloader.createUri(url), R.drawable.list_image_preload,
					holder.countryFlagImageView, holder.countryFlagImageView.getMeasuredWidth(), holder.countryFlagImageView.getMeasuredHeight());
		}

		// The indicator icon follows the expand state on every bind, because a recycled header may
		// have been drawn in the other state.
		int imageResourceId = isExpanded ? R.drawable.ic_expanded : R.drawable.ic_expand;
		holder.indicatorImageView.setImageResource(imageResourceId);

		return convertView;
	}

	private View createGroupView() {

		View groupView = inflater.inflate(R.layout.list_item_tournament_section, null);

		GroupViewHolder holder = new GroupViewHolder();

		holder.countryFlagImageView = (ImageView) groupView.findViewById(R.id.teamFlagImageView);
		holder.title = (TextView) groupView.findViewById(R.id.title);
		holder.indicatorImageView = (ImageView) groupView.findViewById(R.id.imageView);

		groupView.setTag(holder);

		return groupView;
	}

	private View createGroupItemView(ViewGroup parent) {

		View groupView = inflater.inflate(R.layout.list_item_tournament_result, parent, false);

		ViewHolder holder = setupViewHolder(groupView);

		holder.textView = (TextView) groupView.findViewById(R.id.title);
		holder.countryFlagImageView = (ImageView) groupView.findViewById(R.id.teamFlagImageView);
		// Captures the layout's original colours before any row greys the text, so getChildView
		// can undo inactiveColor on reuse.
		holder.textColors = holder.textView.getTextColors();

		return groupView;
	}

	private ViewHolder setupViewHolder(final View v) {

		// The listener is attached once per inflated view and reads the holder from the tag on
		// each click, so it follows whatever row the view is bound to later.
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickview) {

				ViewHolder holder = (ViewHolder) v.getTag();
				tournamentSelected(holder.tournament);
			}
		});

		ViewHolder h = new ViewHolder();
		h.textView = (TextView) v.findViewById(R.id.title);

		v.setTag(h);

		return h;
	}

	private void tournamentSelected(FollowedTournament tournament) {
		if (listener != null) {
			listener.tournamentSelected(tournament);
		}
	}

	private static boolean canReuseGroupViewWithSeveralItems(View view) {
		return view != null && view.getTag() instanceof GroupViewHolder;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private static class GroupViewHolder {

		ImageView indicatorImageView;
		TextView title;
		ImageView countryFlagImageView;
	}

	private static class ViewHolder {

		TextView textView;
		ImageView countryFlagImageView;
		ColorStateList textColors;
		public FollowedTournament tournament;
	}
}
