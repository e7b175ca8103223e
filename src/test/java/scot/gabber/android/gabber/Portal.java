package scot.gabber.android.gabber;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

import portal.RegisterStub;

// Points the app's https addresses at the stand-in portal on this machine, so no test reaches the real one
final class Portal {
    static RegisterStub stub;

    static synchronized RegisterStub start() throws IOException {
        if (stub == null) {
            stub = new RegisterStub();
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    return "https".equals(protocol) ? new URLStreamHandler() {
                        @Override
                        protected URLConnection openConnection(URL url) throws IOException {
                            return new URL("http", "127.0.0.1", stub.getPort(), url.getFile()).openConnection();
                        }
                    } : null;
                }
            });
        }
        stub.getQueries().clear();
        return stub;
    }
}
