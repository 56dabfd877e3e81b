// Stand-in for the Facebook SDK's profile picture: a placeholder shape (no picture is fetched).
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ProfilePictureView extends FrameLayout {
    private String profileId;

    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF3B5998);
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }
}
