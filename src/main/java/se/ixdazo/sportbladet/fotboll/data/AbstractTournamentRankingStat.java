/*
 * Holds the per-player fields shared by tournament ranking statistics. Subclasses fill them once
 * from a JSON object through the protected constructor, and they are then only read through
 * getters. Any JSONException is logged with the input and rethrown as IllegalArgumentException.
 * The player name is stored with every comma widened to a comma and a space, and it is turned from
 * a "Last, First" form into "First Last" only when it is read.
 */
package se.ixdazo.sportbladet.fotboll.data;

import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.JsonUtils;
import se.ixdazo.android.util.Logger;

public abstract class AbstractTournamentRankingStat {
    
    private static final Logger log = Logger.getLogger();
    
    private int id;
    private int playerId;
    private String playerName;
    private String teamName;
    private String tournamentName;
    private int matchesPlayedInTournament;
    
    protected AbstractTournamentRankingStat(JSONObject jsonData) {
        try {
            this.id = JsonUtils.getIntCaseInsensitive(jsonData, "id");
            this.playerId = JsonUtils.getIntCaseInsensitive(jsonData, "playerId");
            // Example: "Last,First" is stored here as "Last, First", and getPlayerName later
            // returns it as "First Last".
            this.playerName = correctComma(JsonUtils.getStringCaseInsensitive(jsonData, "playerName"));
            this.teamName = JsonUtils.getStringCaseInsensitive(jsonData, "teamName");
            this.tournamentName = JsonUtils.getStringCaseInsensitive(jsonData, "tournamentName");
            this.matchesPlayedInTournament = JsonUtils.getIntCaseInsensitive(jsonData, "matchesPlayedInTournament");
        } catch (JSONException e) {
            log.error("Failed to parse tournament ranking stat jsonData = %s", jsonData);
            throw new IllegalArgumentException("Failed to parse jsonObject", e);
        }
    }

    public int getId() {
        return id;
    }
    
    public int getPlayerId() {
        return playerId;
    }
    
    public String getPlayerName() {
        // Only names that hold a comma are reordered; any other name is returned as stored.
        if (playerName.contains(",")) {
            return swapNames(playerName);
        }
        return playerName;
    }
    
    public int getMatchesPlayedInTournament() {
        return matchesPlayedInTournament;
    }
    
    public String getTeamName() {
        return teamName;
    }
    
    public String getTournamentName() {
        return tournamentName;
    }
    
    /**
     * Splits on every comma, so "C, B, A" gives "B C" and the third part is dropped. A single part
     * is returned untrimmed.
     */
    private String swapNames(String fullName) {
        String[] names = fullName.split(",");
        if (names.length >= 2) {
            return names[1].trim() + " " + names[0].trim();
        } else {
            return names[0];
        }
    }
    
    private static String correctComma(String name) {
        return name.replace(",", ", ");
    }
    
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append(getTournamentName());
        b.append(", playerId=").append(getPlayerId());
        // Goes through the getter, so the printed name is the reordered one, not the stored one.
        b.append(", playerName=").append(getPlayerName());
        b.append(", teamName=").append(getTeamName());
        b.append(", playedMatches=").append(getMatchesPlayedInTournament());
        return b.toString();
    }
}
