/*
 * No-op implementation of the SPiD authorization listener; subclasses override only the callbacks
 * they need, and the rest do nothing.
 */
package se.ixdazo.sportbladet.spid;

import com.schibsted.android.sdk.exceptions.SPiDException;
import com.schibsted.android.sdk.listener.SPiDAuthorizationListener;

import java.io.IOException;

public class SpidAuthorizationAdapter implements SPiDAuthorizationListener {

    @Override
    public void onComplete() {
    }

    @Override
    public void onSPiDException(SPiDException exception) {
    }

    @Override
    public void onIOException(IOException exception) {
    }

    @Override
    public void onException(Exception exception) {
    }
}
