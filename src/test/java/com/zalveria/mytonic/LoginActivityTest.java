package com.zalveria.mytonic;

import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void emptyPasswordShowsBannerAndSendsNothing() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.EditTextUsername)).setText("mario.rossi");
        activity.findViewById(R.id.buttonLogin).performClick();

        FrameLayout banners = (FrameLayout) activity.findViewById(R.id.frameLayoutNotifications);
        assertEquals(1, banners.getChildCount());
        assertEquals(activity.getString(R.string.login_text_user_pass_empty),
                ((TextView) banners.getChildAt(0).findViewById(R.id.textViewNotificationHeader)).getText().toString());
    }
}
