package se.ixdazo.sportbladet.data;

import java.io.Serializable;

import se.ixdazo.sportbladet.util.SportProperties;
import se.ixdazo.sportbladet.util.TitleAndImageUrlItem;

/**
 * A team as an item of the team menus and spinners: the team, the tournament it was listed in,
 * its logo and whether the user follows it.
 */
public class FollowedTeam implements Serializable, TitleAndImageUrlItem {

	private static final long serialVersionUID = 1L;

	private Team team;
	private int tournamentId;
	private boolean followed;
	private String imageUrl;

	private FollowedTeam(Team team, int tournamentId, boolean followed, String imageUrl) {
		this.team = team;
		this.tournamentId = tournamentId;
		this.followed = followed;
		this.imageUrl = imageUrl;
	}

	public static FollowedTeam createFollowedTeamFromTeam(Tournament tournament, Team team, boolean followed,
			SportProperties sportProperties) {
		return new FollowedTeam(team, tournament.getId(), followed,
				sportProperties.getTeamLogoMediumUrlForExternalId(team.getExternalId()));
	}

	public Team getTeam() {
		return team;
	}

	/**
	 * The id of the tournament the team was listed in; the team screen falls back to it when it
	 * cannot read the team's own tournaments.
	 */
	public int getTournamentId() {
		return tournamentId;
	}

	public boolean isFollowed() {
		return followed;
	}

	@Override
	public String getTitleString() {
		return team.getName();
	}

	/** The team's logo. */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * By team, so a team picked from a tournament's list is found among the followed teams.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof FollowedTeam && ((FollowedTeam) o).team.getId() == team.getId();
	}

	@Override
	public int hashCode() {
		return team.getId();
	}

	@Override
	public String toString() {
		return "{team=" + team + ", tournamentId=" + tournamentId + ", followed=" + followed + "}";
	}
}
