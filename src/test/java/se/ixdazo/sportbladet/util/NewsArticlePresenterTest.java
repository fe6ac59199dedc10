/*
 * Feeds every article from the news section feed through NewsArticlePresenter.showArticleItem and
 * records, in order, the events the presenter posts on the default EventBus. The test instance
 * registers itself before each test and unregisters after. Its four onEvent methods each record
 * one event type.
 */
package se.ixdazo.sportbladet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;
import se.ixdazo.sportbladet.data.ArticleInfo;
import se.ixdazo.sportbladet.data.ArticleSection;
import se.ixdazo.sportbladet.data.ArticleSectionList;

@RunWith(RobolectricTestRunner.class)
public class NewsArticlePresenterTest {

	/**
	 * Events in the order they were posted, so indexes match the order of the feed's items.
	 */
	private final List<Object> events = new ArrayList<Object>();

	/**
	 * greenrobot's EventBus finds handlers by the name onEvent and the parameter type; they must
	 * be public to be found.
	 */
	public void onEvent(NewsArticlePresenter.LoadArticleEvent event) {
		events.add(event);
	}

	public void onEvent(NewsArticlePresenter.LoadBloggArticleEvent event) {
		events.add(event);
	}

	public void onEvent(NewsArticlePresenter.LoadArticleListEvent event) {
		events.add(event);
	}

	public void onEvent(NewsArticlePresenter.LoadLivePuffArticleEvent event) {
		events.add(event);
	}

	@Before
	public void register() {
		EventBus.getDefault().register(this);
	}

	@After
	public void unregister() {
		// Unregistering keeps events posted in later tests from reaching this instance.
		EventBus.getDefault().unregister(this);
	}

	@Test
	public void eachKindPostsItsEvent() throws Exception {
		String json = new String(Files.readAllBytes(new File("src/test/resources/feeds/section/news.json").toPath()),
				StandardCharsets.UTF_8);
		List<ArticleInfo> items = new ArrayList<ArticleInfo>();
		// Flattens all sections into one list in feed order, so item i is the article that
		// produced event i.
		for (ArticleSection section : ArticleSectionList.createArticleListFromJson(new JSONObject(json))
				.getAllArticleSections()) {
			items.addAll(section.getAllArticles());
		}
		// The category prefix passed here is expected back on the article event.
		NewsArticlePresenter presenter = new NewsArticlePresenter(RuntimeEnvironment.getApplication(), "news");
		for (ArticleInfo item : items) {
			presenter.showArticleItem(item);
		}

		// TEXT, BLOG, LIST, LINK in feed order; the unknown kind posts nothing and says so.
		assertEquals(4, events.size());
		NewsArticlePresenter.LoadArticleEvent article = (NewsArticlePresenter.LoadArticleEvent) events.get(0);
		// assertSame checks that the event carries the very object passed in, not an equal copy.
		assertSame(items.get(0), article.getArticleInfo());
		assertEquals("news", article.getCategoryPrefix());
		assertSame(items.get(1), ((NewsArticlePresenter.LoadBloggArticleEvent) events.get(1)).getArticleInfo());
		assertSame(items.get(2), ((NewsArticlePresenter.LoadArticleListEvent) events.get(2)).getArticleInfo());
		assertSame(items.get(3), ((NewsArticlePresenter.LoadLivePuffArticleEvent) events.get(3)).getArticleInfo());
		assertEquals("Den här artikeln kan inte visas i appen", ShadowToast.getTextOfLatestToast());
	}
}
