/*
 * Holds a period label with the home and away score for that period. It is read once from a JSON
 * object through the static factory and only read afterwards. The class is Serializable; the
 * logger is static, so it is not part of the serialized form.
 */
package se.ixdazo.sportbladet.fotboll.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.JsonUtils;
import se.ixdazo.android.util.Logger;

public class Score implements Serializable {
    
    
    private static final long serialVersionUID = 1L;
    
    private static final Logger log = Logger.getLogger();
    
    /**
     * A missing or malformed key ends in IllegalArgumentException.
     */
    public static Score createScoreFromJson(JSONObject jsonData) {
        return new Score(jsonData);
    }
    
    private String period;
    private int homeTeamScore;
    private int awayTeamScore;
    
    /**
     * The scores come from the "homeTeam" and "awayTeam" keys. A JSONException from any of the
     * three reads is logged with the whole input before it is rethrown.
     */
    private Score(JSONObject jsonData) {
        try {
            this.period =  JsonUtils.getStringCaseInsensitive(jsonData, "period");
            this.homeTeamScore = JsonUtils.getIntCaseInsensitive(jsonData, "homeTeam");
            this.awayTeamScore = JsonUtils.getIntCaseInsensitive(jsonData, "awayTeam");
        } catch(JSONException e) {
            log.error("Failed to parse team jsonData = %s", jsonData);
            throw new IllegalArgumentException("Failed to parse jsonObject", e);
        }
    }
    
    public String getPeriod() {
        return period;
    }
    
    public int getHomeTeamScore() {
        return homeTeamScore;
    }
    
    public int getAwayTeamScore() {
        return awayTeamScore;
    }
    
    @Override
    public String toString() {
        // Output shape, for example period "1" at 2-0: {", period=1, home=2, away=0}.
        StringBuilder b =new StringBuilder();
        b.append('{');
        b.append('"');
        b.append(", period=").append(getPeriod());
        b.append(", home=").append(getHomeTeamScore());
        b.append(", away=").append(getAwayTeamScore());
        b.append('}');
        return b.toString();
    }
}
