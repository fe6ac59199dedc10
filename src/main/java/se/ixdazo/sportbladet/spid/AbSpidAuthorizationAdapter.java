/*
 * Authorization listener that routes SPiD errors into onException and can extract a displayable
 * error text from an exception message written as JSON or as "{key=value}". displayErrorMessage
 * does nothing here and is the hook a subclass overrides to show that text.
 */
package se.ixdazo.sportbladet.spid;

import com.schibsted.android.sdk.exceptions.SPiDException;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.Logger;

public class AbSpidAuthorizationAdapter extends SpidAuthorizationAdapter {
    private static final Logger log = Logger.getLogger();
    
    /**
     * Forwards straight to onException; message parsing happens only when handleSpidException is
     * called.
     */
    @Override
    public void onSPiDException(SPiDException exception) {
        onException(exception);
    }
    
    protected void displayErrorMessage(String message) {
    }
    
    protected void handleSpidException(SPiDException exception) {
        try {
            log.warn("spid exception, message = %s", exception.getMessage());
            JSONObject messageJsonObject = new JSONObject(exception.getMessage());
            
            Iterator<?> i = messageJsonObject.keys();
            // Only the first key's value is shown, and JSONObject does not fix the order of its
            // keys.
            if ( i.hasNext() ) {
                String key = (String) i.next();
                String errorMessage = messageJsonObject.getString(key);
                displayErrorMessage(errorMessage); 
            }
            onException(exception);
        } catch (JSONException e) {
            // The whole message must match; for "{error=Wrong password}", which is not valid JSON,
            // replaceAll leaves "Wrong password" and only displayErrorMessage is called, without
            // onException.
            if (!exception.getMessage().matches("\\{.*?\\=(.*?)\\}")) {
                onException(e);
            } else {
                String customParsedJsonString = exception.getMessage().replaceAll("\\{.*?\\=(.*?)\\}", "$1"); // extracts the value from a "{key=value}" message
                if (customParsedJsonString.isEmpty()) {
                    onException(e);
                } else {
                    displayErrorMessage(customParsedJsonString);
                }
            }
        }
    }
}
