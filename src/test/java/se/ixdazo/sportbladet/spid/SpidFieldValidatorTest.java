/*
 * Checks the editor-action path of SpidFieldValidator: NEXT on an empty field sets the rule's
 * message as the field's error, and DONE on a filled field clears it.
 */
package se.ixdazo.sportbladet.spid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/** The IME path; the rules themselves are checked through the login and registration pages. */
@RunWith(RobolectricTestRunner.class)
public class SpidFieldValidatorTest {

	@Test
	public void nextOnAnEmptyFieldMarksItAndAFilledOneIsCleared() {
		EditText field = new EditText(RuntimeEnvironment.getApplication());
		SpidFieldValidator validator = new SpidFieldValidator();
		validator.addRule(field, SpidFieldValidator.RULE_NOT_EMPTY, "Tomt");

		// The KeyEvent is null, as it is when an input method sends the action.
		validator.onEditorAction(field, EditorInfo.IME_ACTION_NEXT, null);
		assertEquals("Tomt", field.getError().toString());

		// One character is enough for the not-empty rule.
		field.setText("a");
		validator.onEditorAction(field, EditorInfo.IME_ACTION_DONE, null);
		assertNull(field.getError());
	}
}
