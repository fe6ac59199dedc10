package se.ixdazo.sportbladet.fotboll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.greenrobot.event.EventBus;
import se.ixdazo.sportbladet.news.NewsTestActivity;

@RunWith(RobolectricTestRunner.class)
public class LicenseFragmentTest {

	private final List<Object> events = new ArrayList<Object>();

	public void onEvent(LicenseFragment.ShowLicenseFragment event) {
		events.add(event);
	}

	@Test(timeout = 60000)
	public void licenceTextOfTheLibrariesShows() throws Exception {
		LicenseFragment fragment = new LicenseFragment();
		NewsTestActivity.show(fragment);
		final TextView text = (TextView) fragment.getView().findViewById(R.id.licenseTexts);
		NewsTestActivity.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.length() > 0;
			}
		});
		String licences = text.getText().toString();
		assertTrue(licences.contains("ActionBarSherlock (4.4.0)"));
		assertTrue(licences.contains("EventBus (2.4.0)"));
		// The whole file, up to the last line of the licence text.
		assertTrue(licences.trim().endsWith("limitations under the License."));
	}

	@Test
	public void infoScreenShowsTheSettingsTextAndLeadsToTheLicences() {
		AboutFragment about = new AboutFragment();
		NewsTestActivity.show(about);
		TextView text = (TextView) about.getView().findViewById(R.id.aboutText);
		assertEquals("Fotboll: matcher, resultat, tabeller, lag och nyheter.\n"
				+ "Synpunkter tas tacksamt emot via Feedback i menyn.", text.getText().toString());

		EventBus.getDefault().register(this);
		try {
			about.getView().findViewById(R.id.licensesButton).performClick();
		} finally {
			EventBus.getDefault().unregister(this);
		}
		assertEquals(1, events.size());
	}
}
