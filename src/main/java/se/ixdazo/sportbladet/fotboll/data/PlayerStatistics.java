/*
 * Holds one player's statistics for one tournament, read from a JSON object. Both public factories
 * go through the key-set constructor. It stores the id and the tournament name, and puts each
 * requested key whose value is a non-negative integer into an insertion-ordered map that
 * getStatisticsMap returns. The named fields such as goals and assists are filled only by the
 * single-argument constructor, which reads them from fixed keys. In both constructors a
 * JSONException is logged with the input and rethrown as IllegalArgumentException.
 */
package se.ixdazo.sportbladet.fotboll.data;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.JsonUtils;
import se.ixdazo.android.util.Logger;

public class PlayerStatistics {

    private static final Logger log = Logger.getLogger();

    private int id;

    private String tournamentName;
    private String assists;
    private String assistsRankingTeam;
    private String avarageGoalsPerMatch;
    private String goalFrequency;
    private String goals;
    private String goalsRankingTeam;
    private String matchesPlayedForTeam;
    private String matchesPlayed;
    private String matchesPlayingFromStart;
    private String minutesPlayed;
    private String redCards;
    private String substitutionsIn;
    private String substitutionsOut;
    private String yellowCards;
    private String yellowRedCards;
    
    /**
     * Replaced by a new LinkedHashMap in the key-set constructor once the id has been read, so the
     * entries follow the iteration order of the caller's key set.
     */
    private Map<String, String> keyMap = Collections.emptyMap();

    /**
     * Every statistic is kept as a string exactly as read, and "Id" is the only value read as an
     * int.
     */
    private PlayerStatistics(JSONObject jsonData) {
        try {
            this.id = JsonUtils.getIntCaseInsensitive(jsonData, "Id");
            this.tournamentName = JsonUtils.getStringCaseInsensitive(jsonData, "tournamentName");
            this.assists = JsonUtils.getStringCaseInsensitive(jsonData, "assists");
            this.assistsRankingTeam = JsonUtils.getStringCaseInsensitive(jsonData,
                    "assistsRankingTeam");
            this.avarageGoalsPerMatch = JsonUtils.getStringCaseInsensitive(jsonData,
                    "avarageGoalsPerMatch");
            this.goalFrequency = JsonUtils.getStringCaseInsensitive(jsonData, "goalFrequency");
            this.goals = JsonUtils.getStringCaseInsensitive(jsonData, "goals");
            this.goalsRankingTeam = JsonUtils.getStringCaseInsensitive(jsonData, "goalsRankingTeam");
            this.matchesPlayed = JsonUtils.getStringCaseInsensitive(jsonData, "matchesPlayed");
            this.matchesPlayedForTeam = JsonUtils.getStringCaseInsensitive(jsonData,
                    "matchesPlayedForTeam");
            this.matchesPlayingFromStart = JsonUtils.getStringCaseInsensitive(jsonData,
                    "matchesPlayingFromStart");
            this.minutesPlayed = JsonUtils.getStringCaseInsensitive(jsonData, "minutesPlayed");
            this.redCards = JsonUtils.getStringCaseInsensitive(jsonData, "redCards");
            this.substitutionsIn = JsonUtils.getStringCaseInsensitive(jsonData, "substitutionsIn");
            this.substitutionsOut = JsonUtils.getStringCaseInsensitive(jsonData, "substitutionsOut");
            this.yellowCards = JsonUtils.getStringCaseInsensitive(jsonData, "yellowCards");
            this.yellowRedCards = JsonUtils.getStringCaseInsensitive(jsonData, "yellowRedCards");
        } catch (JSONException e) {
            log.error("Failed to parse team jsonData = %s", jsonData);
            throw new IllegalArgumentException("Failed to parse jsonObject", e);
        }
    }
    
    private PlayerStatistics(JSONObject jsonObject, Set<String> statisticsKeys) {
        // Read before the try block, so this read is not covered by the catch that wraps failures
        // in IllegalArgumentException.
        this.tournamentName = JsonUtils.getStringCaseInsensitive(jsonObject, "tournamentName");
        try {
            this.id = JsonUtils.getIntCaseInsensitive(jsonObject, "Id");
            keyMap = new LinkedHashMap<>();
            // Each entry is stored under the key's spelling as given in the set.
            for (String key : statisticsKeys) {
                String value = JsonUtils.getStringCaseInsensitive(jsonObject, key);
                if (value != null) {
                    try {
                        // Only values that parse as non-negative integers are kept. "3" and "0"
                        // are stored and "-1" is dropped without a log. "1.5" or "n/a" throw
                        // NumberFormatException, which is logged at debug level before the key is
                        // skipped. A null value is skipped before parsing.
                        if (Integer.parseInt(value) >= 0){
                            keyMap.put(key, value);
                        }
                    } catch(NumberFormatException e) {
                        log.debug("Failed to parse integer from  string value = %s", value);
                    }
                }
            }
        } catch(JSONException e) {
            log.error("Failed to parse team jsonData = %s", jsonObject);
            throw new IllegalArgumentException("Failed to parse jsonObject", e);
        }
    }
    
    /**
     * With an empty key set the map ends up empty, and only the id and the tournament name are
     * set.
     */
    public static PlayerStatistics createStatisticsFromJson(JSONObject jsonData) {
        return new PlayerStatistics(jsonData, Collections.<String> emptySet());
    }
    
    public static PlayerStatistics createStatisticsFromJson(JSONObject jsonData, Set<String> statisticsKeys) {
        return new PlayerStatistics(jsonData, statisticsKeys);
    }

    public int getId() {
        return id;
    }

    public String getTournamentName() {
        return tournamentName;
    }

    public String getAssists() {
        return assists;
    }

    public String getAssistsRankingTeam() {
        return assistsRankingTeam;
    }

    public String getAvarageGoalsPerMatch() {
        return avarageGoalsPerMatch;
    }

    public String getGoalFrequency() {
        return goalFrequency;
    }

    public String getGoals() {
        return goals;
    }

    public String getGoalsRankingTeam() {
        return goalsRankingTeam;
    }

    public String getMatchesPlayedForTeam() {
        return matchesPlayedForTeam;
    }

    public String getMatchesPlayed() {
        return matchesPlayed;
    }

    public String getMatchesPlayingFromStart() {
        return matchesPlayingFromStart;
    }

    public String getMinutesPlayed() {
        return minutesPlayed;
    }

    public String getRedCards() {
        return redCards;
    }

    public String getSubstitutionsIn() {
        return substitutionsIn;
    }

    public String getSubstitutionsOut() {
        return substitutionsOut;
    }

    public String getYellowCards() {
        return yellowCards;
    }

    public String getYellowRedCards() {
        return yellowRedCards;
    }
    
    /**
     * Returns the field itself, not a copy, so changes a caller makes to the map show up here.
     */
    public Map<String, String> getStatisticsMap() {
        return keyMap;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        // Prints only the id; PlayerInfo uses this in its debug log of each statistics entry.
        b.append("{id=").append(getId());
        b.append("}");
        return b.toString();
    }
}
