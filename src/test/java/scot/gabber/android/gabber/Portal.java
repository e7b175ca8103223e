/*
 * Shares one local registration server across every test in the JVM and resets what an earlier
 * test left: its recorded queries and the unreachable flag.
 */
package scot.gabber.android.gabber;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import portal.RegisterStub;

// Points the app's https addresses at the stand-in portal on this machine, so no test reaches the
// real one (with unreachable set, connecting fails as on a network error), and runs the app's
// background tasks at once so that tests see their results.
final class Portal {
    static RegisterStub stub;
    static volatile boolean unreachable;

    static synchronized RegisterStub start() throws IOException {
        if (stub == null) {
            stub = new RegisterStub();
            // The JVM accepts this factory only once, hence the null check; other protocols get
            // null and so keep their default handler.
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (unreachable) {
                        throw new ConnectException("portal unreachable");
                    }
                    // getFile keeps path and query, so an https request reaches the same path over
                    // http on the local server's port.
                    return new URL("http", "127.0.0.1", stub.getPort(), url.getFile()).openConnection();
                }
            } : null);
        }
        stub.getQueries().clear();
        unreachable = false;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return stub;
    }
}
