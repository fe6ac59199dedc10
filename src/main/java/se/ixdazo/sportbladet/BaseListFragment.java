package se.ixdazo.sportbladet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A page with an ad banner and a list, and the views a page shows instead of the list: "no data"
 * (the download failed), "no matches" and "no ongoing matches".
 * <p>
 * At first the list and the no-matches text are shown: the text stays empty until
 * setMatchesText, and an empty list shows nothing over it.
 */
public abstract class BaseListFragment extends SportBaseFragment {

	private BaseAdapter listAdapter;

	private ListView listView;
	private View noDataView;
	private TextView noMatchesView;
	private View noOngoingMatchesView;
	private WebView adWebView;

	/** Called once, before the page resumes. */
	protected abstract BaseAdapter createListAdapter();

	protected abstract String getAdUrl();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_base_list, container, false);
		listView = (ListView) view.findViewById(R.id.listView);
		noDataView = view.findViewById(R.id.noDataView);
		noMatchesView = (TextView) view.findViewById(R.id.noMatchesText);
		noOngoingMatchesView = view.findViewById(R.id.noOngoingMatchesView);
		adWebView = (WebView) view.findViewById(R.id.adWebView);

		showListView();
		hideNoData();
		showNoMatches();
		hideNoOngoingMatches();
		return view;
	}

	/**
	 * The adapter is set here, after the subclass's onCreateView, because before Android 4.4 a
	 * footer added after setAdapter is not shown.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (listView != null) {
			listView.setAdapter(getListViewAdapter());
			// A view made again for a page that already has rows shows them without the text.
			if (!getListViewAdapter().isEmpty()) {
				hideNoMatches();
			}
		}
		reloadAdWebView();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		listView = null;
		noDataView = null;
		noMatchesView = null;
		noOngoingMatchesView = null;
		adWebView = null;
	}

	/** Null while the page has no view. */
	public ListView getListView() {
		return listView;
	}

	/**
	 * The adapter from createListAdapter, also before the view exists. The list view may hold it
	 * wrapped, when it has a footer.
	 */
	protected BaseAdapter getListViewAdapter() {
		if (listAdapter == null) {
			listAdapter = createListAdapter();
		}
		return listAdapter;
	}

	/** Shows that the data could not be loaded, in place of the list. */
	public void showNoDataView() {
		hideListView();
		hideNoMatches();
		hideNoOngoingMatches();
		setVisible(noDataView, true);
	}

	public void reloadAdWebView() {
		if (adWebView != null) {
			adWebView.loadUrl(getAdUrl());
		}
	}

	protected void showListView() {
		setVisible(listView, true);
	}

	protected void hideListView() {
		setVisible(listView, false);
	}

	protected void hideNoData() {
		setVisible(noDataView, false);
	}

	protected void showNoMatches() {
		setVisible(noMatchesView, true);
	}

	protected void hideNoMatches() {
		setVisible(noMatchesView, false);
	}

	protected void showNoOngoingMatches() {
		setVisible(noOngoingMatchesView, true);
	}

	protected void hideNoOngoingMatches() {
		setVisible(noOngoingMatchesView, false);
	}

	protected void setMatchesText(String text) {
		if (noMatchesView != null) {
			noMatchesView.setText(text);
		}
	}

	private static void setVisible(View view, boolean visible) {
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
