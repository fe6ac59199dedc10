/*
 * Checks how handleSpidException turns an SPiD error message into what the user sees and what is
 * reported. An anonymous subclass records displayed messages and reported exceptions in two lists
 * instead of showing anything. The three tests cover a JSON object message, a key=value message
 * and plain text.
 */
package se.ixdazo.sportbladet.spid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.schibsted.android.sdk.exceptions.SPiDApiException;
import com.schibsted.android.sdk.exceptions.SPiDException;

@RunWith(RobolectricTestRunner.class)
public class AbSpidAuthorizationAdapterTest {

	private final List<String> shown = new ArrayList<String>();
	private final List<Exception> reported = new ArrayList<Exception>();

	/**
	 * Both outputs are overridden; JUnit builds a new test instance per test, so each test starts
	 * with empty lists.
	 */
	private final AbSpidAuthorizationAdapter adapter = new AbSpidAuthorizationAdapter() {
		@Override
		protected void displayErrorMessage(String message) {
			shown.add(message);
		}

		@Override
		public void onException(Exception exception) {
			reported.add(exception);
		}
	};

	@Test
	public void jsonMessageShowsFirstValueAndReportsTheError() {
		SPiDException error = new SPiDApiException("{\"email\":\"Adressen används redan\"}");
		adapter.handleSpidException(error);
		// A list's toString wraps its items in brackets, so this asserts exactly one message: the
		// first value of the JSON object.
		assertEquals("[Adressen används redan]", shown.toString());
		assertEquals(1, reported.size());
		// The original exception itself is reported, not a wrapper or a copy.
		assertSame(error, reported.get(0));
	}

	@Test
	public void keyEqualsValueMessageOnlyShowsTheValue() {
		adapter.handleSpidException(new SPiDApiException("{email=Ogiltig adress}"));
		assertEquals("[Ogiltig adress]", shown.toString());
		// The key=value form is shown without any report.
		assertTrue(reported.isEmpty());
	}

	@Test
	public void otherMessageIsReportedAsJsonError() {
		adapter.handleSpidException(new SPiDException("Serverfel"));
		assertTrue(shown.isEmpty());
		assertEquals(1, reported.size());
		// Text that is neither form shows nothing and is reported as a JSONException from the
		// failed parse, not as the SPiDException given.
		assertTrue(reported.get(0) instanceof JSONException);
	}
}
