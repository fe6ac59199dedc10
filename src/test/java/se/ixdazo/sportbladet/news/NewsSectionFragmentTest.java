package se.ixdazo.sportbladet.news;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.backend.BackendServer;
import se.ixdazo.sportbladet.data.ArticleInfo;

@RunWith(RobolectricTestRunner.class)
public class NewsSectionFragmentTest {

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

	@Test(timeout = 60000)
	public void sectionFeedGivenBeforeAttachIsListedInFeedOrder() throws Exception {
		NewsSectionFragment fragment = new NewsSectionFragment();
		fragment.loadSectionListFromUrl("http://localhost:8089/section/news.json");
		NewsTestActivity.show(fragment);
		final ListView list = (ListView) fragment.getView().findViewById(R.id.newsListView);
		NewsTestActivity.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});

		ListAdapter adapter = list.getAdapter();
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ids.add(((ArticleInfo) adapter.getItem(i)).getId());
		}
		assertEquals(Arrays.asList(101, 102, 103, 104, 105), ids);
		// The row shows the title without its HTML entity.
		TextView title = (TextView) adapter.getView(0, null, list).findViewById(R.id.newsItemTitle);
		assertEquals("AIK & Hammarby delade på poängen", title.getText().toString());
	}
}
