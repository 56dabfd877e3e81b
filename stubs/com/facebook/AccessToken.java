// Stand-in for the Facebook SDK: the token of a sign-in, here carrying the profile that the
// sign-in's answer held (its extras), so that GraphRequest can serve it.
package com.facebook;

import android.os.Bundle;

public final class AccessToken {
    private final Bundle profile;

    /**
     * Unlike the SDK's AccessToken, which is built from a token string, application id and user
     * id, this stub holds only a Bundle.
     */
    public AccessToken(Bundle profile) {
        this.profile = profile;
    }

    public Bundle getProfile() {
        return profile;
    }
}
