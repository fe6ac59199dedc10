package se.ixdazo.sportbladet.news;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.SportBaseFragment;
import se.ixdazo.sportbladet.data.ArticleInfo;
import se.ixdazo.sportbladet.data.ArticleSection;
import se.ixdazo.sportbladet.data.ArticleSectionList;
import se.ixdazo.sportbladet.util.Cache;
import se.ixdazo.sportbladet.util.JSONFetcher;
import se.ixdazo.sportbladet.util.NewsArticlePresenter;

/**
 * The article list of a section feed: every entry of every section, in feed order. A tap opens
 * the entry through NewsArticlePresenter.
 * <p>
 * The section URL may be given before the fragment is attached (the main screen does so); it is
 * then read when the screen starts. The list read last is kept while the view is gone.
 */
public class NewsSectionFragment extends SportBaseFragment {

	private static final Logger log = Logger.getLogger();

	private final Handler handler = new Handler(Looper.getMainLooper());

	private String sectionUrl;
	/** The list read last and the URL it was read from. */
	private List<ArticleInfo> articles = new ArrayList<ArticleInfo>();
	private String articlesUrl;
	/** Set when the list must be read again on the next start. */
	private boolean stale;
	private boolean loadFailed;
	/** Only the answer of the latest read is shown. */
	private int loadNumber;

	private NewsListAdapter adapter;
	private ListView listView;
	private TextView noDataView;
	private TextView emptyView;

	/** Reads the section's list now if the screen is showing, else when it starts. */
	public void loadSectionListFromUrl(String url) {
		sectionUrl = url;
		stale = true;
		if (getView() != null) {
			load();
		}
	}

	/** Sets the section to read when the screen starts or reloads, without reading it now. */
	public void setDefaultSectionUrl(String url) {
		sectionUrl = url;
	}

	@Override
	public void reload() {
		stale = true;
		if (getView() != null) {
			load();
		}
	}

	/** Opens an entry of this or any list the way its kind asks for. */
	public void showArticleItem(ArticleInfo articleInfo) {
		new NewsArticlePresenter(getActivity(), getCategoryPrefix()).showArticleItem(articleInfo);
	}

	/** Shows entries that were not read from a section URL. */
	protected void setArticles(List<ArticleInfo> articles) {
		this.articles = articles;
		showList();
	}

	/** Tags the statistics of the articles opened from this list. */
	protected String getCategoryPrefix() {
		return "news";
	}

	/** Gives the entries of a read feed that this screen lists. */
	protected List<ArticleInfo> getArticlesToShow(ArticleSectionList sectionList) {
		List<ArticleInfo> result = new ArrayList<ArticleInfo>();
		for (ArticleSection section : sectionList.getAllArticleSections()) {
			result.addAll(section.getAllArticles());
		}
		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news_section, container, false);
		listView = (ListView) view.findViewById(R.id.newsListView);
		noDataView = (TextView) view.findViewById(R.id.newsNoDataView);
		emptyView = (TextView) view.findViewById(R.id.newsEmptyView);
		adapter = new NewsListAdapter(inflater.getContext(), getImageDownLoader());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				showArticleItem(adapter.getItem(position));
			}
		});
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (StringUtils.isNotEmpty(sectionUrl) && (stale || !sectionUrl.equals(articlesUrl))) {
			load();
		} else {
			showList();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		listView = null;
		noDataView = null;
		emptyView = null;
		adapter = null;
	}

	private void load() {
		final String url = sectionUrl;
		if (StringUtils.isEmpty(url)) {
			return;
		}
		final int number = ++loadNumber;
		Context context = getActivity();
		final Cache cache = context != null ? Cache.getCacheForDir(context.getCacheDir()) : null;
		showTabBarProgress();
		new Thread("section " + url) {
			@Override
			public void run() {
				List<ArticleInfo> result = null;
				try {
					log.debug("Loading section list from url = %s", url);
					JSONObject json = JSONFetcher.getObject(url, cache);
					if (json != null) {
						result = getArticlesToShow(ArticleSectionList.createArticleListFromJson(json));
					}
				} catch (Exception e) {
					log.error(e, "Failed to read section list from url = %s", url);
				}
				final List<ArticleInfo> loaded = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						onLoaded(number, url, loaded);
					}
				});
			}
		}.start();
	}

	/** A failed read of the same section keeps the list shown before; the next start tries again. */
	private void onLoaded(int number, String url, List<ArticleInfo> loaded) {
		if (number != loadNumber) {
			return;
		}
		hideTabBarProgress();
		loadFailed = loaded == null;
		if (loaded != null) {
			articles = loaded;
			articlesUrl = url;
			stale = false;
		} else if (!url.equals(articlesUrl)) {
			articles = new ArrayList<ArticleInfo>();
			articlesUrl = null;
		}
		showList();
	}

	private void showList() {
		if (adapter == null) {
			return;
		}
		adapter.setArticles(articles);
		boolean nothingToShow = articles.isEmpty();
		noDataView.setVisibility(nothingToShow && loadFailed ? View.VISIBLE : View.GONE);
		emptyView.setVisibility(nothingToShow && !loadFailed ? View.VISIBLE : View.GONE);
		listView.setVisibility(nothingToShow ? View.GONE : View.VISIBLE);
	}
}
