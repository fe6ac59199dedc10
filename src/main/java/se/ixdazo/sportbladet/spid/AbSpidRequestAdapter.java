/*
 * No-op implementation of the SPiD request listener, so callers override only the callbacks they
 * need while every other callback ignores its argument.
 */
package se.ixdazo.sportbladet.spid;

import com.schibsted.android.sdk.exceptions.SPiDException;
import com.schibsted.android.sdk.listener.SPiDRequestListener;
import com.schibsted.android.sdk.reponse.SPiDResponse;

import java.io.IOException;

public class AbSpidRequestAdapter implements SPiDRequestListener {

    @Override
    public void onSPiDException(SPiDException exception) {}

    @Override
    public void onException(Exception exception) {}

    @Override
    public void onIOException(IOException exception) {}

    @Override
    public void onComplete(SPiDResponse response) {}
}
