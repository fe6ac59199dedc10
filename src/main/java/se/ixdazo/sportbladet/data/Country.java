package se.ixdazo.sportbladet.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of the results list: a country with its tournaments, or the followed tournaments under
 * their own heading.
 */
public class Country {

	private String name;
	private List<FollowedTournament> tournamentList = new ArrayList<FollowedTournament>();

	private Country(String name) {
		this.name = name;
	}

	public static Country createCountry(String name) {
		return new Country(name);
	}

	public void addTournament(FollowedTournament tournament) {
		tournamentList.add(tournament);
	}

	public String getName() {
		return name;
	}

	/** In the order added. */
	public List<FollowedTournament> getTournamentList() {
		return tournamentList;
	}
}
