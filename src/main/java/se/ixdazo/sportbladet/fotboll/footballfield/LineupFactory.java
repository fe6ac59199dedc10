/*
 * Builds the match lineup screen from a Match. When the match has a start formation, shirts are
 * laid out in rows on a pitch scaled from a 640×960 reference, and a substitutes list goes below.
 * Otherwise the pitch is hidden and every player goes in one plain list. Section headers take the
 * team's main shirt colour as their background and get black or white text by brightness. Every
 * list row and every shirt sends taps, with haptic feedback, to the optional
 * SelectedPlayerListener.
 */
package se.ixdazo.sportbladet.fotboll.footballfield;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.data.Match;
import se.ixdazo.sportbladet.data.PlayerShirt;
import se.ixdazo.sportbladet.data.Team;
import se.ixdazo.sportbladet.data.TeamInformation;
import se.ixdazo.sportbladet.data.TeamPlayer;
import se.ixdazo.sportbladet.fotboll.AbFotbollApplication;
import se.ixdazo.sportbladet.fotboll.R;
import se.ixdazo.sportbladet.fotboll.footballfield.shirt.ShirtFactory;
import se.ixdazo.sportbladet.util.ImageDownloader;
import se.ixdazo.sportbladet.util.PropertiesHelper;

public class LineupFactory {

	private static final Logger log = Logger.getLogger();
	
	/**
	 * Header text colours, chosen per background by getTextColorFromBackgroundColor.
	 */
	private static final int WHITE = Color.rgb(255, 255, 255);
	private static final int BLACK = Color.rgb(0, 0, 0);
	
	/**
	 * Draws the shirt bitmaps shown on the pitch.
	 */
	private ShirtFactory factory;
	private LayoutInflater inflater;
	private AbFotbollApplication application;

	/**
	 * Callback that receives the tapped player together with that player's team.
	 */
	public interface SelectedPlayerListener {
		public void displayPlayer(TeamPlayer player, Team team);
	}
	/**
	 * May be null; displayPlayer checks for that before forwarding.
	 */
	private SelectedPlayerListener listener;
	
	public LineupFactory(Context context, AbFotbollApplication application, SelectedPlayerListener playerSelectedListener) {
		this.application = application;
		this.listener = playerSelectedListener;
		inflater = LayoutInflater.from(context); 
		factory = new ShirtFactory(context);
	}

	/**
	 * Sums the per-row player counts of a formation. For example, [4, 4, 2] gives 10, and an empty
	 * list gives 0.
	 */
	private int getPlayers(List<Integer> formation) throws NumberFormatException {
		int number = 0;
		for (int i = 0; i < formation.size(); i++)
			number += formation.get(i);
		return number;
	}

	private void addTeamSectionDivider(ViewGroup parent, TeamInformation teamInformation, CharSequence teamName) {
		addListSection(parent, teamInformation, teamName, false);
	}

	private void addSubstitutionSection(ViewGroup parent, TeamInformation teamInformation, CharSequence teamName) {
		addListSection(parent, teamInformation, teamName, true);
	}
	
	/**
	 * Inflates one header row with the team's main shirt colour (alpha added by
	 * ShirtFactory.addAlpha) as its background. When isSubstituteOnly is false, the substitute
	 * title and divider are hidden, so only the team name shows. Rows are appended to parent, so
	 * the order of calls sets the order of the list.
	 */
	private void addListSection(ViewGroup parent, TeamInformation teamInformation, CharSequence teamName, boolean isSubstituteOnly) {
		View  substituteFooter		= inflater.inflate(R.layout.list_item_match_lineup_substitute_section, parent, false);
		TextView substituteTitle 	= (TextView) substituteFooter.findViewById(R.id.substituteTitle);
		TextView substituteDivider 	= (TextView) substituteFooter.findViewById(R.id.substituteTitleDivider);
		TextView teamNameView 		= (TextView) substituteFooter.findViewById(R.id.teamName);

		int mainColor		= ShirtFactory.addAlpha(teamInformation.getPlayerShirt().getMainColor());
		substituteFooter.setBackgroundColor(mainColor);
		
		int textColor = getTextColorFromBackgroundColor(mainColor);
		if (isSubstituteOnly) {
			substituteTitle.setTextColor(textColor);
			substituteDivider.setTextColor(textColor);
		} else {
			substituteTitle.setVisibility(View.GONE);
			substituteDivider.setVisibility(View.GONE);
		}
		teamNameView.setTextColor(textColor);
		teamNameView.setText(teamName);
		parent.addView(substituteFooter);	
	}

	private void addSubstitutionDivider(ViewGroup parent) {
		View substituteFooter = inflater.inflate(R.layout.list_item_match_lineup_substitute_divider, parent, false);
		parent.addView(substituteFooter);
	}

	private int getTextColorFromBackgroundColor(int backgroundColor) {
		return isColorBright(backgroundColor) ? BLACK : WHITE;
	}

	/**
	 * Computes brightness as the square root of the weighted sum of squared channels. The weights
	 * add up to 1, so Y runs from 0 to 255.
	 */
	private boolean isColorBright(int color){
	   int R = Color.red(color);
	   int G = Color.green(color);
	   int B = Color.blue(color);
	 // Perceived brightness: each channel is weighted by the eye's
	 // sensitivity to that color, so colors other than grey can reach
	 // the maximum luminance
	   double Y = Math.sqrt((R * R  * .299) + (G * G *  .587) + (B * B * 0.114));
	   log.debug("brightness = %f", Y);
	   // Pure yellow (255,255,0) gives Y ≈ 240, which counts as bright and gets black text. Pure
	   // blue (0,0,255) gives Y ≈ 86, which gets white text.
	   return Y > 180;
	}
	
	/**
	 * List rows and pitch shirts both reach the listener through this method, so a null listener
	 * just makes taps do nothing.
	 */
	private void displayPlayer(TeamPlayer player, Team team) {
		if (listener != null)
			listener.displayPlayer(player, team);
	}
	
	/**
	 * Inflates a row with the shirt number and name and appends it to parent. It returns the row
	 * so addPlayers can hide the divider of the last one.
	 */
	private View addPlayer(ViewGroup parent, final TeamPlayer player, final Team team) {
		LinearLayout listItem = (LinearLayout) inflater.inflate(R.layout.list_item_match_lineup, parent, false);

		TextView playerNameView 	= (TextView) listItem.findViewById(R.id.playerName);
		TextView playerNumberView 	= (TextView) listItem.findViewById(R.id.playerNumber);

		playerNumberView.setText(Integer.toString(player.getShirtNumber()));
		playerNameView.setText(player.getName());

		listItem.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// Add haptic feedback
				view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				displayPlayer(player, team);				
			}
		});
		
		parent.addView(listItem);
		return listItem;
	}

	/**
	 * Hides the divider of the last row so a group does not end with a separator. An empty list
	 * adds no rows.
	 */
	private void addPlayers (ViewGroup parent, List<TeamPlayer> players, Team team) {
		View lastPlayerView = null;
		for (TeamPlayer player : players) {
			lastPlayerView = addPlayer(parent, player, team);
		}
		if (lastPlayerView != null) {
			lastPlayerView.findViewById(R.id.playerDivider).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds the single list used when there is no formation. The order is: home header, home
	 * starters, divider, home substitutes, then the same four for the away team.
	 */
	private void populatePlayersList(LinearLayout playerList, Match match) {
		addTeamSectionDivider(playerList, match.getHomeTeamInformation(), match.getHomeTeam().getName());
		addPlayers(playerList, match.getHomeStarters(), match.getHomeTeam());
		addSubstitutionDivider(playerList);
		addPlayers(playerList, match.getHomeSubstitutes(), match.getHomeTeam());
		addTeamSectionDivider(playerList, match.getAwayTeamInformation(), match.getAwayTeam().getName());
		addPlayers(playerList, match.getAwayStarters(), match.getAwayTeam());
		addSubstitutionDivider(playerList);
		addPlayers(playerList, match.getAwaySubstitutes(), match.getAwayTeam());
	}

	/**
	 * Builds the list shown under the pitch: each team's header with the substitute title visible,
	 * then that team's substitutes, then a padding row at the end.
	 */
	private void populateSubstitutesList(LinearLayout benchList, Match match) {
		addSubstitutionSection(benchList, match.getHomeTeamInformation(), match.getHomeTeam().getName());
		addPlayers(benchList, match.getHomeSubstitutes(), match.getHomeTeam());
		addSubstitutionSection(benchList, match.getAwayTeamInformation(), match.getAwayTeam().getName());
		addPlayers(benchList, match.getAwaySubstitutes(), match.getAwayTeam());
		addPaddingToMakeRoomForAdButton(benchList);
	}

	private void addPaddingToMakeRoomForAdButton(LinearLayout benchList) {
		View listItem = inflater.inflate (R.layout.list_item_padding, null, false);
		benchList.addView(listItem);
	}
	
	/**
	 * Builds one shirt cell. The bitmap comes from ShirtFactory, and the number colour comes from
	 * the goalkeeper shirt for goalkeepers and from the player shirt for everyone else. The name
	 * is parsed as HTML, and taps on the click container go to displayPlayer.
	 */
	private void createPlayerShirt(final TeamInformation teamInformation, final Team team, final TeamPlayer player, LinearLayout lineupRow) {
		View 		lineupShirt			= inflater.inflate(R.layout.fragment_match_lineup_shirt, lineupRow, false);
		View 		lineupClickContainer= lineupShirt.findViewById(R.id.clickContainer);
		ImageView 	lineupShirtView 	= (ImageView) lineupShirt.findViewById(R.id.playerShirt);
		TextView 	lineupShirtNumber 	= (TextView) lineupShirt.findViewById(R.id.playerShirtNumber);
		TextView 	lineupNameView 		= (TextView) lineupShirt.findViewById(R.id.shirtName);

		lineupClickContainer.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Add haptic feedback
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				displayPlayer(player, team);
			}
		});
		
		lineupShirtView.setImageBitmap(factory.getShirt(player, teamInformation));
		lineupShirtNumber.setText(Integer.toString(player.getShirtNumber()));
		PlayerShirt shirt = player.isGoalKeeper() ? teamInformation.getGoalKeeperShirt() : teamInformation.getPlayerShirt();
		lineupShirtNumber.setTextColor(ShirtFactory.addAlpha(shirt.getNumberColor()));		
		lineupNameView.setText(Html.fromHtml(player.getName()));

		lineupRow.addView (lineupShirt);
	}
	
	/**
	 * Reverse order adds a row's players right to left, which mirrors the away side against the
	 * home side. Both branches stop at the end of the list if the formation counts more players
	 * than it holds.
	 */
	private void createLineupRow (TeamInformation teamInformation, Team team, int start, int length, List<TeamPlayer> team_players, LinearLayout parent, boolean reverse) {
		LinearLayout lineupRow = (LinearLayout)inflater.inflate(R.layout.fragment_match_lineup_row, parent, false);
		if (reverse){
			// With start 5, length 3 and 11 players, i runs 7, 6, 5. If start is past the end of
			// the list, neither loop runs.
			for (int i = Math.min(start+length, team_players.size())-1; start <= i; i--) {
				TeamPlayer player = team_players.get(i);
				createPlayerShirt(teamInformation, team, player, lineupRow);
			}
		} else {
			int end = Math.min(start+length, team_players.size());
			for (int i = start; i < end; i++) {
				TeamPlayer player = team_players.get(i);
				createPlayerShirt(teamInformation, team, player, lineupRow);
			}
		}
		// The row is added even when it holds no shirts.
		parent.addView(lineupRow);
	}

	/**
	 * Reference pitch size and padding. onGlobalLayout scales them to the actual width.
	 */
	private static final int padding = 15;
	private static final int fieldHeight = 960;
	private static final int fieldWidth = 640;
	
	/**
	 * Rows are added top to bottom. The first starter sits alone in the first row, then each
	 * formation count takes the next players in order. For [4, 4, 2] the rows are indices 0, 1–4,
	 * 5–8 and 9–10.
	 */
	private void initHomeTeam(Match match, List<Integer> lineup, List<TeamPlayer> team_players, LinearLayout homeTeamRow) {
		int i = 1;
		createLineupRow(match.getHomeTeamInformation(), match.getHomeTeam(), 0, 1, team_players, homeTeamRow, false);
		for (int lineup_i = 0; lineup_i < lineup.size(); lineup_i++) {
			int count = lineup.get(lineup_i);
			createLineupRow(match.getHomeTeamInformation(), match.getHomeTeam(), i, count, team_players, homeTeamRow, false);
			i += count;
		}
	}
	
	/**
	 * Mirrors the home layout. It walks the formation backwards from index total+1, and every row
	 * is reversed. For [4, 4, 2], i starts at 11, and the rows are 9–10, 5–8 and 1–4, followed by
	 * index 0 alone at the bottom.
	 */
	private void initAwayTeam(Match match, List<Integer> lineup, List<TeamPlayer> team_players, LinearLayout awayTeamRow) {
		// The +1 makes room for the single first starter at index 0, who is placed last.
		int i = getPlayers(lineup)+1;
		for (int lineup_i = lineup.size()-1; lineup_i >= 0; lineup_i--) {
			int count = lineup.get(lineup_i);
			i -= count;
			createLineupRow(match.getAwayTeamInformation(), match.getAwayTeam(), i, count, team_players, awayTeamRow, true);
		}
		createLineupRow(match.getAwayTeamInformation(), match.getAwayTeam(), i-1, 1, team_players, awayTeamRow, true);
	}
	
	public View createLineupView(final Match match) {
		final View parent					= inflater.inflate(R.layout.fragment_match_lineup, null, false);
		final RelativeLayout lineupView 	= (RelativeLayout) parent.findViewById(R.id.lineupView);
		LinearLayout benchList 				= (LinearLayout) parent.findViewById(R.id.benchListView);
		
		// Without a start formation the pitch is hidden and every player goes in the plain list;
		// without a match the pitch is hidden and the list stays empty.
		if (match == null || match.hasStartFormation() == false) {
			lineupView.setVisibility(View.GONE);		
			if (match != null)
				populatePlayersList(benchList, match);
		} else {
			final LinearLayout homeView = (LinearLayout) parent.findViewById(R.id.homeLineupView);
			final LinearLayout awayView = (LinearLayout) parent.findViewById(R.id.awayLineupView);
			TextView homeName 			= (TextView) parent.findViewById(R.id.homeName);
			ImageView homeLogo 			= (ImageView) parent.findViewById(R.id.homeLogo);
			TextView awayName 			= (TextView) parent.findViewById(R.id.awayName);
			ImageView awayLogo 			= (ImageView) parent.findViewById(R.id.awayLogo);

			// Runs on every global layout and recomputes sizes from the current width. At width
			// 1080 the height is 1080·960/640 = 1620, pad is 15·1080/640 = 25, and each half is
			// 810. Multiplying before dividing keeps the integer ratio from truncating.
			parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override public void onGlobalLayout() {
					int width = parent.getWidth();
					int height = width * fieldHeight/fieldWidth;
					int pad = padding * width / fieldWidth;
					int field_height = height/2;
					
					ViewGroup.LayoutParams params = lineupView.getLayoutParams();
					params.height = height;
					lineupView.invalidate();
					
					// Home is padded on the top and sides, and away on the sides and bottom, so
					// there is no padding where the two halves meet.
					homeView.setPadding(pad, pad, pad, 0);
					params = homeView.getLayoutParams();
					params.height = field_height;
					homeView.invalidate();

					awayView.setPadding(pad, 0, pad, pad);
					params = awayView.getLayoutParams();
					params.height = field_height;
					awayView.invalidate();
				}				
			});		
			
			setTeamLogo(match.getHomeTeam(), homeLogo);
			setTeamLogo(match.getAwayTeam(), awayLogo);

			homeName.setText(match.getHomeTeam().getName());
			awayName.setText(match.getAwayTeam().getName());

			// Formations list the players per row, not counting the single first starter that
			// initHomeTeam and initAwayTeam place on their own.
			List<Integer> home_lineup = match.getHomeTeamInformation().getFormation();
			List<Integer> away_lineup = match.getAwayTeamInformation().getFormation();

			initHomeTeam(match, home_lineup, match.getHomeStarters(), homeView);
			initAwayTeam(match, away_lineup, match.getAwayStarters(), awayView);
			populateSubstitutesList(benchList, match);
		}
		return parent;
	}
	
	/**
	 * Builds the medium logo URL from the team's external id and hands it, with the target
	 * ImageView, to the application's image downloader.
	 */
	private void setTeamLogo(Team team, ImageView logo) {
		String url = PropertiesHelper.getTeamLogoMediumUrlForExternalId(team.getExternalId());
		application.getImageDownloader().downloadImage(ImageDownloader.createUri(url), logo);
	}
}
