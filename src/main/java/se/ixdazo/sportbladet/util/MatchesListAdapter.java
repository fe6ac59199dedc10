package se.ixdazo.sportbladet.util;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.Match;
import se.ixdazo.sportbladet.data.MatchBasicInfo;
import se.ixdazo.sportbladet.data.Odds;
import se.ixdazo.sportbladet.data.Team;
import se.ixdazo.sportbladet.data.Tournament;

/**
 * One tournament's matches of a day, a row each: the kickoff time or how far the match has come,
 * the teams with their logos and score, and the configured provider's odds. A tap on a row opens
 * the match.
 */
public class MatchesListAdapter extends BaseAdapter {

	public interface SelectedMatchListener {
		void matchSelected(Tournament tournament, Match match);
	}

	private final Context context;
	private final ImageDownloader imageDownloader;
	private final SelectedMatchListener listener;
	private final SportProperties sportProperties;
	private final Tournament tournament;
	private final List<Match> matches;
	private boolean showOdds = true;

	public MatchesListAdapter(Context context, ImageDownloader imageDownloader, SelectedMatchListener listener,
			SportProperties sportProperties, Tournament tournament, List<Match> matches) {
		this.context = context;
		this.imageDownloader = imageDownloader;
		this.listener = listener;
		this.sportProperties = sportProperties;
		this.tournament = tournament;
		this.matches = matches;
	}

	/** The day pages show odds only for today and tomorrow. */
	void setShowOdds(boolean showOdds) {
		this.showOdds = showOdds;
	}

	@Override
	public int getCount() {
		return matches.size();
	}

	@Override
	public Object getItem(int position) {
		return matches.get(position);
	}

	@Override
	public long getItemId(int position) {
		return matches.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null && convertView.getId() == R.id.matchRow ? convertView
				: LayoutInflater.from(context).inflate(R.layout.list_item_match, parent, false);
		final Match match = matches.get(position);

		TextView time = (TextView) view.findViewById(R.id.matchTime);
		time.setText(getTimeText(match));
		time.setTextColor(context.getResources().getColor(MatchStatusUtils.getTimeColorId(match)));
		showTeam(view, R.id.homeName, R.id.homeLogo, match.getHomeTeam());
		showTeam(view, R.id.awayName, R.id.awayLogo, match.getAwayTeam());
		showScores(view, match);
		showOdds(view, match);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.matchSelected(tournament, match);
			}
		});
		return view;
	}

	/**
	 * Kickoff before the match, the minute while the clock runs, otherwise the name of the period
	 * or status ("Halvtid", "Slut", "Inställd").
	 */
	private String getTimeText(Match match) {
		if (match.isNotStarted()) {
			return match.getMatchTime();
		}
		MatchStatusDetail detail = match.getStatusDetail();
		if (match.isEnded() || match.isPostPoned() || match.isCancelled() || detail == null) {
			return context.getString(match.getStatus().getNameId());
		}
		String minute = MatchUtils.getMatchMinute(match);
		return minute.length() > 0 ? minute : context.getString(detail.getLongNameId());
	}

	private void showTeam(View row, int nameId, int logoId, Team team) {
		((TextView) row.findViewById(nameId)).setText(team.getName());
		String logoUrl = sportProperties.getTeamLogoMediumUrlForExternalId(team.getExternalId());
		imageDownloader.downloadImage(ImageDownloader.createUri(logoUrl), (ImageView) row.findViewById(logoId));
	}

	/** No score before kickoff; the running score while playing, else the final one. */
	private void showScores(View row, Match match) {
		TextView home = (TextView) row.findViewById(R.id.homeScore);
		TextView away = (TextView) row.findViewById(R.id.awayScore);
		MatchBasicInfo info = match.getBasicInfo();
		if (match.isNotStarted() || match.isPostPoned() || match.isCancelled()) {
			home.setText("");
			away.setText("");
		} else if (match.getStatus() == MatchStatus.STARTED) {
			home.setText(Integer.toString(info.getCurrentHomeScore()));
			away.setText(Integer.toString(info.getCurrentAwayScore()));
		} else {
			home.setText(Integer.toString(info.getFullTimeOrOverTimeHomeScore()));
			away.setText(Integer.toString(info.getFullTimeOrOverTimeAwayScore()));
		}
	}

	/** A match without odds keeps the room, so the columns stay under the section's 1/X/2. */
	private void showOdds(View row, Match match) {
		View oddsView = row.findViewById(R.id.matchOdds);
		List<Odds> odds = OddsUtils.getOddsForProvider(sportProperties.getOddsProviderName(), match.getOdds());
		if (!showOdds) {
			oddsView.setVisibility(View.GONE);
		} else if (odds.isEmpty()) {
			oddsView.setVisibility(View.INVISIBLE);
		} else {
			Odds first = odds.get(0);
			((TextView) oddsView.findViewById(R.id.homeOdds)).setText(first.getHomeOdds());
			((TextView) oddsView.findViewById(R.id.drawOdds)).setText(first.getDrawOdds());
			((TextView) oddsView.findViewById(R.id.awayOdds)).setText(first.getAwayOdds());
			oddsView.setVisibility(View.VISIBLE);
		}
	}
}
