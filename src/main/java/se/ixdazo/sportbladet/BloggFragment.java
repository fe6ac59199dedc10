package se.ixdazo.sportbladet;

import android.os.Bundle;

/**
 * A blog post, shown as its web page from the argument "webviewBloggUrl".
 */
public class BloggFragment extends BasicWebViewFragment {

	@Override
	protected String getUrl() {
		Bundle args = getArguments();
		return args != null ? args.getString("webviewBloggUrl") : null;
	}
}
