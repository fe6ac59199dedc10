package se.ixdazo.sportbladet.fotboll;

import java.util.List;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import de.greenrobot.event.EventBus;
import se.ixdazo.sportbladet.data.Event;
import se.ixdazo.sportbladet.data.Goal;
import se.ixdazo.sportbladet.data.MatchInfo;
import se.ixdazo.sportbladet.data.Odds;
import se.ixdazo.sportbladet.util.MatchEventsSectionedAdapter;
import se.ixdazo.sportbladet.util.MatchGoalListAdapter;
import se.ixdazo.sportbladet.util.MatchHighlightListAdapter;
import se.ixdazo.sportbladet.util.OddsUtils;
import se.ixdazo.sportbladet.util.PropertiesHelper;

/**
 * A page of the match screen. MatchMasterFragment hands every page each loaded match, also before
 * the page has a view, and the page shows what it needs of it. The tab title travels in the
 * arguments.
 */
public abstract class BaseMatchFragment extends Fragment {

	private static final String TITLE = "title.string.key";

	private MatchMasterFragment master;

	/** Gives the fragment new arguments holding the title, to which callers add their own. */
	public static <T extends BaseMatchFragment> T addTitle(Context context, int titleResId, T fragment) {
		Bundle args = new Bundle();
		args.putString(TITLE, context.getString(titleResId));
		fragment.setArguments(args);
		return fragment;
	}

	public String getTitleString() {
		return getArguments().getString(TITLE);
	}

	/** Subclasses that show the match call this first. */
	public void loadMatchInfoData(MatchMasterFragment master, MatchInfo matchInfo) {
		this.master = master;
	}

	/** Opens the tournament's results and table, through the match screen that holds this page. */
	protected void showResultForTournament(int leagueId) {
		if (master != null) {
			master.showResultForTournament(leagueId);
		}
	}

	/** The odds of the provider the settings name; never null. */
	protected List<Odds> getOddsForGivenProvider(List<Odds> odds) {
		return OddsUtils.getOddsForProvider(PropertiesHelper.getOddsProviderName(), odds);
	}

	/** A period's section; a period without events gets none. */
	protected void addEvents(MatchEventsSectionedAdapter adapter, List<Event> events, int titleResId) {
		if (!events.isEmpty()) {
			adapter.addSection(getString(titleResId), new MatchHighlightListAdapter(events));
		}
	}

	protected void addGoals(MatchEventsSectionedAdapter adapter, List<Goal> goals, int titleResId) {
		if (!goals.isEmpty()) {
			adapter.addSection(getString(titleResId), new MatchGoalListAdapter(goals));
		}
	}

	/** The activity that hosts the match screen in the app. */
	protected MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}

	/** A tap on the odds or the provider's banner opens the provider's odds page. */
	protected class OddsListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			EventBus.getDefault().post(new MatchesFragment.ShowOddsAdWebViewEvent());
		}
	}
}
