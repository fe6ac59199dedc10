/*
 * Builds a player's profile from a JSON object through two static factories. It reads identity,
 * shirt number, height, weight, birth date, country, position and an optional statistics array.
 * Numeric extras fall back to 0 and the birth date to null, and the has* methods test those values
 * so callers can tell present values from absent ones. Each element of the statistics array
 * becomes a PlayerStatistics built with the caller's key set; the one-argument factory passes an
 * empty set. A JSONException while parsing is logged and rethrown as IllegalArgumentException.
 */
package se.ixdazo.sportbladet.fotboll.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.JsonUtils;
import se.ixdazo.android.util.Logger;

public class PlayerInfo {

    /**
     * fromPlayerPosition matches the constant names exactly against the JSON string. The string
     * given to each constant is only the display label returned by getPositionName.
     */
    public enum PlayerPosition {
        GOALKEEPER("Målvakt"), CENTER("Center"), MIDFIELDER("Mittfältare"), FORWARD(
                "Forward"), DEFENDER("Försvarare"), LEFT_FORWARD(
                "Vänster forward"), RIGHT_FORWARD("Höger forward"), LEFT_DEFENDER(
                "Vänster försvar"), RIGHT_DEFENDER("Höger försvar");

        public String getPositionName() {
            return positionName;
        }

        private String positionName;

        PlayerPosition(String positionName) {
            this.positionName = positionName;
        }
    }

    private static final Logger log = Logger.getLogger();

    private int id;
    private String externalId;
    private String givenName;
    private String surename;
    private int shirtNumber;
    private PlayerPosition playerPosition;
    private int height;
    private int weight;
    private Date dateOfBirth;
    private String country;

    /**
     * Starts as an immutable empty list and is replaced only when the JSON holds a statistics
     * array. createStatistics always returns a list, so getStatistics and hasStatistics never see
     * null.
     */
    private List<PlayerStatistics> statistics = Collections.emptyList();

    private PlayerInfo(JSONObject jsonData,
            Set<String> statisticsKeys) {
        try {
            this.id = JsonUtils.getIntCaseInsensitive(jsonData, "id");
            this.externalId = JsonUtils.getStringCaseInsensitive(jsonData, "externalId");
            this.givenName = JsonUtils.getStringCaseInsensitive(jsonData, "givenName");
            // The surname is read from the "playerName" key.
            this.surename = JsonUtils.getStringCaseInsensitive(jsonData, "playerName");
            this.height = JsonUtils.optIntCaseInsensitive(jsonData, "height", 0);
            this.weight = JsonUtils.optIntCaseInsensitive(jsonData, "weight", 0);
            this.country = JsonUtils.getStringCaseInsensitive(jsonData, "country");
            this.shirtNumber = JsonUtils.optIntCaseInsensitive(jsonData, "shirtNumber", 0);
            this.dateOfBirth = getDate(jsonData, "dateOfBirth");
            // A shirt number of 0 counts as missing, so the "jersey" key is tried next. For
            // example, shirtNumber 0 and jersey 9 give 9. If both are 0 or absent the value stays
            // 0, which hasShirtNumber reports as no number.
            if (this.shirtNumber == 0) {
                this.shirtNumber = JsonUtils.optIntCaseInsensitive(jsonData, "jersey", 0);
            }
            this.playerPosition = fromPlayerPosition(JsonUtils
                    .getStringCaseInsensitive(jsonData, "playerPosition"));
            JSONArray statisticArray = JsonUtils.getArrayCaseInsensitive(jsonData, "statistics");
            if (statisticArray != null) {
                this.statistics = createStatistics(statisticArray, statisticsKeys);
            }
        } catch (JSONException e) {
            log.error("Failed to parse team jsonData = %s", jsonData);
            throw new IllegalArgumentException("Failed to parse jsonObject", e);
        }
    }
    
    public static PlayerInfo createPlayerInfoFromJson(JSONObject jsonData) {
        return new PlayerInfo(jsonData, Collections.<String> emptySet());   
    }

    public static PlayerInfo createPlayerInfoFromJson(JSONObject jsonData,
            Set<String> statisticsKeys) {
        return new PlayerInfo(jsonData, statisticsKeys);
    }
    
    /**
     * 0, which is also the default passed for an absent key, gives null, and hasDateOfBirth reads
     * that as no birth date. Any other value is taken as epoch milliseconds.
     */
    private Date getDate(JSONObject jsonData, String key) throws JSONException {
        long millis = JsonUtils.optLongCaseInsensitive(jsonData, key, 0L);
        return millis == 0L ? null : new Date(millis);
    }

    /**
     * A JSONException at one index is logged and that element is skipped, so the list can be
     * shorter than the array. An IllegalArgumentException from PlayerStatistics is not caught here
     * and leaves the PlayerInfo constructor, whose catch handles only JSONException.
     */
    private List<PlayerStatistics> createStatistics(JSONArray statisticArray,
            Set<String> statisticsKeys) {
        List<PlayerStatistics> statistics = new ArrayList<>();
        for (int i = 0, size = statisticArray.length(); i < size; i++) {
            try {
                PlayerStatistics playerStatistics = PlayerStatistics
                        .createStatisticsFromJson(statisticArray.getJSONObject(i), statisticsKeys);
                log.debug("Player statistics read = %s", playerStatistics);
                statistics.add(playerStatistics);
            } catch (JSONException e) {
                log.error(e, "Failed to extract json object at index %d from statistics array = %s",
                        i, statisticArray);
            }
        }
        return statistics;
    }

    /**
     * Matches the constant name with case-sensitive equals. "MIDFIELDER" gives MIDFIELDER, while
     * "Midfielder", an unknown value or null gives null, which hasPlayerPosition reports as
     * absent.
     */
    private PlayerPosition fromPlayerPosition(String sPosition) {
        for (PlayerPosition position : PlayerPosition.values()) {
            if (position.name().equals(sPosition)) {
                return position;
            }
        }
        return null;
    }

    public int getId() {
        return id;
    }
    
    public String getExternalId() {
        return externalId;
    }
    
    public String getGivenName() {
        return givenName;
    }
    
    public String getSurename() {
        return surename;
    }
    
    /**
     * String concatenation prints a null part as "null".
     */
    public String getFullName() {
        return getGivenName() + " " + getSurename();
    }

    public boolean hasShirtNumber() {
        return getShirtNumber() > 0;
    }

    public int getShirtNumber() {
        return shirtNumber;
    }

    public boolean hasPlayerPosition() {
        return playerPosition != null;
    }

    public PlayerPosition getPlayerPosition() {
        return playerPosition;
    }

    public boolean hasHeight() {
        return getHeight() > 0;
    }

    public int getHeight() {
        return height;
    }
    
    public boolean hasWeight() {
        return getWeight() > 0;
    }

    public int getWeight() {
        return weight;
    }
    
    public boolean hasDateOfBirth() {
        return getDateOfBirth() != null;
    }
    
    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    public String getCountry() {
        return country;
    }

    public boolean hasStatistics() {
        return !getStatistics().isEmpty();
    }
    public List<PlayerStatistics> getStatistics() {
        return statistics;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("{id=").append(id).append(",");
        b.append("externalId=").append(externalId).append(",");
        // Writes the surname before the given name, the reverse of getFullName.
        b.append("name=").append(surename).append(" ").append(givenName).append(",");
        b.append("number=").append(shirtNumber);
        b.append("}");
        return b.toString();
    }


}
