// Stand-in for the Facebook SDK: a Graph API "me" request. executeAsync() answers on the main
// looper from the signed-in test account (FacebookSdk.TEST_USER_*) with the requested "fields"
// (default "id,name"), code 200; a token of any other user gets code 400 and no body.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing, unlike the SDK's executeAsync, which returns a GraphRequestAsyncTask.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = answer();
                if (callback != null) {
                    callback.onCompleted(me, new GraphResponse(me != null ? 200 : 400));
                }
            }
        });
    }

    private JSONObject answer() {
        if (accessToken == null || !FacebookSdk.TEST_USER_ID.equals(accessToken.getUserId())) {
            return null;
        }
        String fields = parameters.getString("fields", "id,name");
        JSONObject me = new JSONObject();
        try {
            // Fields other than id, name and email are skipped, whereas the Graph API answers
            // others such as first_name.
            for (String field : fields.split(",")) {
                String key = field.trim();
                if (key.equals("id")) {
                    me.put(key, FacebookSdk.TEST_USER_ID);
                } else if (key.equals("name")) {
                    me.put(key, FacebookSdk.TEST_USER_NAME);
                } else if (key.equals("email")) {
                    me.put(key, FacebookSdk.TEST_USER_EMAIL);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }
}
