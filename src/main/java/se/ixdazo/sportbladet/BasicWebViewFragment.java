package se.ixdazo.sportbladet;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import se.ixdazo.android.util.Logger;

/**
 * A screen that is one web page, getUrl(), on getBackgroundColor() while it loads. Links open in
 * the same view. It is opened over another screen and closes on the up button.
 */
public abstract class BasicWebViewFragment extends SportBaseFragment {

	private static final Logger log = Logger.getLogger();

	private WebView webView;

	protected abstract String getUrl();

	protected int getBackgroundColor() {
		return Color.WHITE;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_basic_web_view, container, false);
		webView = (WebView) view.findViewById(R.id.basicWebView);
		webView.setBackgroundColor(getBackgroundColor());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				hideTabBarProgress();
			}
		});
		String url = getUrl();
		if (url == null) {
			log.warn("No web page to show in %s", getClass().getSimpleName());
		} else {
			log.debug("Showing web page %s", url);
			showTabBarProgress();
			webView.loadUrl(url);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (webView != null) {
			webView.onResume();
		}
	}

	/** Stops scripts and media of a page that is no longer seen. */
	@Override
	public void onPause() {
		super.onPause();
		if (webView != null) {
			webView.onPause();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		hideTabBarProgress();
		webView.destroy();
		webView = null;
	}

	@Override
	public void reload() {
		if (webView != null) {
			webView.reload();
		}
	}

	@Override
	public void homeButtonPressed() {
		super.homeButtonPressed();
		popBackStack();
	}
}
