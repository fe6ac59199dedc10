/*
 * Declares what one sport supplies to shared code: logo, flag, site and message-server URLs,
 * tournament data, the odds provider name, match-event filters, news sections, and maps from
 * external team, tournament and topic ids to the app's own ids.
 */
package se.ixdazo.sportbladet.util;

import java.util.List;
import java.util.Map;

import se.ixdazo.sportbladet.data.ArticleSectionList;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.data.TournamentInfo;

/**
 * The settings of one sport, as the shared screens and data classes read them.
 */
public interface SportProperties {

	String getTeamLogoOwnHostUrlForExternalId(String externalId);

	String getTeamLogoMediumUrlForExternalId(String externalId);

	String getCountryFlagUrl(String countryName);

	List<String> getMatchHighlightEvents();

	String getMatchEventFilterRegex();

	AbSportApplication.SportType getSportType();

	String getTournamentsUrl();

	List<Integer> getDefaultFollowedTournamentIds();

	String getOddsProviderName();

	int getSportDefaultIconResource();

	String getBloggRssUrlRegEx();

	String getBloggUrlPrefix();

	String getRedirectUrl(String url);

	ArticleSectionList getNewsSectionList();

	String getBaseAbSiteUrl();

	String getFacebookCommentUrl();

	/**
	 * TopicsHandler fills this with String.format, the registration id first, then the site id.
	 */
	String getMessageServerListUrl();

	String getMessageServerRegisterUrl();

	Map<String, String> getTeamIdMap();

	Map<Integer, Integer> getTournamentIdMap();

	List<TournamentInfo> getTournamentInfoList();

	List<Tournament> getTournamentList();

	/**
	 * TopicsHandler looks up a topic's extKey here and compares the result with a team id; a key
	 * missing from the map leaves the topic out of that team.
	 */
	Map<String, Integer> getTopicExternalIdToTeamIdMap();
}
