package se.ixdazo.sportbladet.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.backend.BackendServer;
import se.ixdazo.sportbladet.util.AbSportApplication;
import se.ixdazo.sportbladet.util.PropertiesHelper;

@RunWith(RobolectricTestRunner.class)
public class NewsSectionChooserFragmentTest {

	private BackendServer server;

	/** The section list is read at a settings sync; this one runs with the backend up. */
	@Before
	public void syncSectionsFromBackend() throws Exception {
		server = BackendServer.start(new File("src/test/resources/feeds"), 8089);
		final CountDownLatch synced = new CountDownLatch(1);
		PropertiesHelper.sync(new Runnable() {
			public void run() {
				synced.countDown();
			}
		});
		assertTrue(synced.await(30, TimeUnit.SECONDS));
	}

	@After
	public void stopBackend() {
		if (server != null) {
			server.stop();
		}
	}

	@Test(timeout = 60000)
	public void savedSectionsAreReadBackByTheApplication() {
		NewsSectionChooserFragment chooser = new NewsSectionChooserFragment();
		chooser.setSelectedSectionsId(Arrays.asList(1));
		NewsTestActivity activity = NewsTestActivity.show(chooser);
		ListView list = (ListView) chooser.getView().findViewById(R.id.newsSectionList);
		assertEquals(3, list.getCount());
		assertTrue(list.isItemChecked(0));
		assertFalse(list.isItemChecked(2));

		list.performItemClick(list, 2, 3);
		list.performItemClick(list, 0, 1);
		chooser.getView().findViewById(R.id.newsSectionSaveButton).performClick();

		assertEquals(Arrays.asList(3), ((AbSportApplication) activity.getApplication()).getSelectedSectionsIdList());
		assertEquals(Arrays.asList("onNewsSectionSaved", "resetSpinnerNavigation"), activity.calls);
	}
}
