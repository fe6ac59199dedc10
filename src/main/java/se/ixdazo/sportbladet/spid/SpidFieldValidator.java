/*
 * Checks EditText fields against regular-expression rules and shows a rule's error text on its
 * field through setError. A field is checked when its keyboard Next or Done action fires. hasError
 * checks all rules in the order they were registered and stops at the first failure.
 */
package se.ixdazo.sportbladet.spid;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SpidFieldValidator implements TextView.OnEditorActionListener {

    /**
     * Needs at least one character; since "." does not match line breaks, text made only of line
     * breaks fails.
     */
    public static final String RULE_NOT_EMPTY = ".+";

    private List<ValidatorRule> rules = new ArrayList<SpidFieldValidator.ValidatorRule>();

    private class ValidatorRule {
        private EditText textField;
        private String match;
        private String errorText;

        public ValidatorRule(EditText textField, String match, String errorText) {
            this.textField = textField;
            this.match = match;
            this.errorText = errorText;
        }

        public boolean isValid() {
            // String.matches must match the whole text, not just part of it.
            return this.textField.getText().toString().matches(this.match);
        }
    }

    public void addRule(EditText textField, String match, String errorText) {
        this.rules.add(new ValidatorRule(textField, match, errorText));
        // Registering a rule replaces any editor-action listener already set on the field.
        textField.setOnEditorActionListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
            // only the first rule registered for this field is checked
            for (ValidatorRule rule : rules) {
                if (rule.textField == v) {
                    if (!rule.isValid()) {
                        v.setError(rule.errorText);
                        // Returns false even on failure, so the action is not consumed and the
                        // keyboard's default Next or Done behaviour still runs.
                        return false;
                    } else {
                        v.setError(null);
                        break;
                    }
                }
            }
        }
        return false;
    }

    public boolean hasError() {
        // Rules before the first failing one have their errors cleared, while rules after it keep
        // whatever error they showed before.
        for (ValidatorRule rule : rules) {
            if (!rule.isValid()) {
                rule.textField.setError(rule.errorText);
                return true;
            } else {
                rule.textField.setError(null);
            }
        }

        return false;
    }

    public void clearErrorMessages() {
        for (ValidatorRule rule : rules) {
            rule.textField.setError(null);
            // Clearing focus too leaves no field selected after the errors are removed.
            rule.textField.clearFocus();
        }
    }
}
