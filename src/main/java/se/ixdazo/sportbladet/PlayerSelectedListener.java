package se.ixdazo.sportbladet;

import se.ixdazo.sportbladet.data.Team;

/**
 * Told when a player is tapped in a ranking list, so the screen holding the list can show him.
 */
public interface PlayerSelectedListener {

	void displayPlayerInfo(int playerId, String playerName, String teamName);

	void displayPlayerInfo(int playerId, String playerName, Team team);
}
