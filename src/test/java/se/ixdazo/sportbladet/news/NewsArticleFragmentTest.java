package se.ixdazo.sportbladet.news;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class NewsArticleFragmentTest {

	private BackendServer server;

	@Before
	public void startBackend() {
		server = BackendServer.start(new File("src/test/resources/feeds"), 8089);
	}

	@After
	public void stopBackend() {
		if (server != null) {
			server.stop();
		}
	}

	/** Opened by id alone, as from a push: the URL comes from the settings. */
	@Test(timeout = 60000)
	public void articleFeedFillsTheScreenAndOffersItsRelatedArticles() throws Exception {
		NewsArticleFragment fragment = new NewsArticleFragment();
		Bundle args = new Bundle();
		args.putInt("articleId", 101);
		args.putString("categoryForStatistics", "articleFromPush");
		fragment.setArguments(args);
		NewsTestActivity activity = NewsTestActivity.show(fragment);
		final View view = fragment.getView();
		final TextView title = (TextView) view.findViewById(R.id.articleTitle);
		NewsTestActivity.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return title.length() > 0;
			}
		});

		assertEquals("AIK & Hammarby delade på poängen", title.getText().toString());
		String text = ((TextView) view.findViewById(R.id.articleText)).getText().toString();
		assertEquals("Derbyt slutade 2–2.\n\nBåda lagen hade chanser att vinna.", text.trim());
		assertEquals(View.VISIBLE, view.findViewById(R.id.articleImage).getVisibility());

		view.findViewById(R.id.relatedArticlesButton).performClick();
		assertEquals(Arrays.asList("onRelatedNewsArticledSelected"), activity.calls);
		assertEquals(Arrays.asList(105, 102), Arrays.asList(NewsArticleFragment.getLastShownRelatedArticles().get(0)
				.getId(), NewsArticleFragment.getLastShownRelatedArticles().get(1).getId()));
	}
}
