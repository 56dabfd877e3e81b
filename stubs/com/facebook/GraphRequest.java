// Stand-in for the Facebook SDK's Graph API: a "me" request answers, on the main thread, with the
// requested fields of the profile that the sign-in carried. Nothing is fetched.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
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

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject object = new JSONObject();
                Bundle profile = accessToken.getProfile();
                String fields = parameters.getString("fields", "id");
                try {
                    for (String field : fields.split(",")) {
                        String name = field.trim();
                        if (profile.containsKey(name))
                            object.put(name, profile.getString(name));
                    }
                } catch (JSONException e) {
                    throw new FacebookException(e.toString());
                }
                callback.onCompleted(object, new GraphResponse(object));
            }
        });
    }
}
