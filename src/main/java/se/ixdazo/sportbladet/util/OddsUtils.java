package se.ixdazo.sportbladet.util;

import java.util.ArrayList;
import java.util.List;

import se.ixdazo.sportbladet.data.Match;
import se.ixdazo.sportbladet.data.Odds;

/**
 * Odds are shown only from the provider the settings name (oddsProviderNew); a feed may carry
 * other providers' odds too.
 */
public class OddsUtils {

	private OddsUtils() {
	}

	/** True when some match has odds from the provider; false when no provider is set. */
	public static boolean hasOdds(String providerName, List<Match> matches) {
		for (Match match : matches) {
			if (!getOddsForProvider(providerName, match.getOdds()).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/** The provider's odds in feed order; never null. */
	public static List<Odds> getOddsForProvider(String providerName, List<Odds> odds) {
		List<Odds> result = new ArrayList<Odds>();
		if (providerName != null) {
			for (Odds candidate : odds) {
				if (providerName.equals(candidate.getProviderName())) {
					result.add(candidate);
				}
			}
		}
		return result;
	}
}
