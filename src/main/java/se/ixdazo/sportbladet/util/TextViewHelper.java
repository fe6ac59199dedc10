package se.ixdazo.sportbladet.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Gives headline texts, such as article titles, the app's headline typeface.
 */
public class TextViewHelper {

	/** A condensed bold face, so long titles fit on fewer lines. */
	private static final Typeface HEADLINE = Typeface.create("sans-serif-condensed", Typeface.BOLD);

	private TextViewHelper() {
	}

	public static void setCustomFont(Context context, TextView textView) {
		textView.setTypeface(HEADLINE);
	}
}
