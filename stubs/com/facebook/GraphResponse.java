// Stand-in for the Facebook SDK: the answer to a GraphRequest; its connection's response code
// tells success.
package com.facebook;

import java.net.HttpURLConnection;

public final class GraphResponse {
    private final HttpURLConnection connection;

    GraphResponse(int responseCode) {
        this.connection = new AnsweredConnection(responseCode);
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    /** A connection that has already been answered with a status code. */
    private static final class AnsweredConnection extends HttpURLConnection {
        AnsweredConnection(int responseCode) {
            super(null);
            this.responseCode = responseCode;
            this.connected = true;
        }

        @Override
        public int getResponseCode() {
            return responseCode;
        }

        @Override
        public void connect() {
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
