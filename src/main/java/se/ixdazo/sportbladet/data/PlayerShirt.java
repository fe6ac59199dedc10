package se.ixdazo.sportbladet.data;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The colours of a shirt as RGB ints (any alpha byte is ignored by the drawing code). Main and
 * number colours are always there; each pattern colour is optional. Two shirts with the same
 * colours are equal, so the shirt bitmap cache draws each look once.
 */
public class PlayerShirt {

	private final int mainColor;
	private final int numberColor;
	private final Integer squareColor;
	private final Integer horizonalStripeColor;
	private final Integer verticalStripeColor;
	private final Integer sleeveColor;

	PlayerShirt(JSONObject json) throws JSONException {
		mainColor = json.getInt("mainColor");
		numberColor = json.getInt("numberColor");
		squareColor = optColor(json, "squareColor");
		horizonalStripeColor = optColor(json, "horizonalStripeColor");
		verticalStripeColor = optColor(json, "verticalStripeColor");
		sleeveColor = optColor(json, "sleeveColor");
	}

	private static Integer optColor(JSONObject json, String key) throws JSONException {
		return json.isNull(key) ? null : Integer.valueOf(json.getInt(key));
	}

	public int getMainColor() {
		return mainColor;
	}

	public int getNumberColor() {
		return numberColor;
	}

	public boolean hasSquareColor() {
		return squareColor != null;
	}

	public int getSquareColor() {
		return squareColor;
	}

	public boolean hasHorizonalStripeColor() {
		return horizonalStripeColor != null;
	}

	public int getHorizonalStripeColor() {
		return horizonalStripeColor;
	}

	public boolean hasVerticalStripeColor() {
		return verticalStripeColor != null;
	}

	public int getVerticalStripeColor() {
		return verticalStripeColor;
	}

	public boolean hasSleeveColor() {
		return sleeveColor != null;
	}

	public int getSleeveColor() {
		return sleeveColor;
	}

	private List<Integer> colors() {
		return Arrays.asList(mainColor, numberColor, squareColor, horizonalStripeColor,
				verticalStripeColor, sleeveColor);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PlayerShirt && colors().equals(((PlayerShirt) o).colors());
	}

	@Override
	public int hashCode() {
		return colors().hashCode();
	}

	@Override
	public String toString() {
		return "PlayerShirt[main, number, square, horizontal, vertical, sleeve]=" + colors();
	}
}
