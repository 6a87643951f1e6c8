/*
 * Exercises the message, replay-video and in-app web screens after Club.signIn() has stored a
 * login. Screens are reached from the dashboard tiles or built directly. Sent messages and video
 * views are checked in the "messaggi" and "visualizzazioni" arrays of Club.db(). Connection loss
 * is simulated by pointing the static Constants.DOMAINOPENCIAO at a local port where no service is
 * expected, with Club.start() called in a finally block. Session expiry is simulated by storing
 * the token "scaduto" in the "login" preferences.
 */
package com.zalveria.mytonic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalveria.mytonic.utils.Constants;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesAndVideosTest {

    @Before
    public void signIn() {
        Club.signIn();
    }

    /**
     * Waits for main.loaded so the tile is clicked on a fully loaded dashboard. It then checks
     * that the started intent targets cls and builds that screen from the same intent.
     */
    static <T extends Activity> T fromDashboard(int tile, Class<T> cls) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Club.waitFor(() -> main.loaded);
        main.findViewById(tile).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** A finger's tap on a row: the list makes it an item click once the tap timeout has passed. */
    static void tap(ListView list, int row) {
        View v = list.getChildAt(row);
        // getLeft and getTop are relative to the list, so this is the row's centre in the list's
        // own coordinates, which dispatchTouchEvent expects.
        float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The down and up events share the same time and position, with no move in between, so the
        // list sees a tap rather than a scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // Advances the main looper by one second, longer than the tap delay, so the queued item
        // click actually runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    static JsonArray messages() {
        return Club.db().getAsJsonArray("messaggi");
    }

    static AlertDialog dialogAfter(AlertDialog before) {
        // Waits until a dialog other than before is the latest. Passing null accepts any dialog.
        Club.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String banner(Activity a) {
        // Waits until some notification header exists, then reads the first one found in the view
        // tree.
        Club.waitFor(() -> a.findViewById(R.id.textViewNotificationHeader) != null);
        return ((TextView) a.findViewById(R.id.textViewNotificationHeader)).getText().toString();
    }

    @Test
    public void aMessageToTheClubIsStoredAndTheSuccessDialogClosesTheScreen() {
        ScriviTonicActivity scrivi = fromDashboard(R.id.imageButtonScrivi, ScriviTonicActivity.class);
        ((EditText) scrivi.findViewById(R.id.editTextScrivi)).setText("Ciao \"club\" \\o/,\nci vediamo");
        scrivi.findViewById(R.id.buttonInvia).performClick();

        AlertDialog done = dialogAfter(null);
        assertEquals(scrivi.getString(R.string.invio_messaggio_success), shadowOf(done).getTitle().toString());
        JsonObject m = messages().get(0).getAsJsonObject();
        // Joins user, body and book flag with "|" so one assertion checks all three. An ordinary
        // message is stored with "libro" set to "0".
        assertEquals(Club.MEMBER + "|Ciao \"club\" \\o/, ci vediamo|0", m.get("user").getAsString() + "|" + m.get("corpo").getAsString() + "|" + m.get("libro").getAsString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the pending main-thread work that the positive button posts, so the finish has
        // taken effect before isFinishing is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(scrivi.isFinishing());
    }

    @Test
    public void theActivityBookRequestReachesTheClubOnceConfirmed() {
        ScriviTonicActivity scrivi = Robolectric.buildActivity(ScriviTonicActivity.class).setup().get();
        scrivi.findViewById(R.id.buttonRichiediLibroAtt).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Nothing is stored while the confirmation dialog is still open.
        assertEquals(0, messages().size());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // A new dialog after the confirmation marks the end of the send. The stored request has an
        // empty body and "libro" set to "1".
        dialogAfter(confirm);
        JsonObject m = messages().get(0).getAsJsonObject();
        assertEquals("|1", m.get("corpo").getAsString() + "|" + m.get("libro").getAsString());
    }

    @Test
    public void aReplayVideoIsLoggedAndPlayedFromTheClubPage() throws Exception {
        GoTonicActivity replay = fromDashboard(R.id.imageButtonReplay, GoTonicActivity.class);
        ListView list = (ListView) replay.findViewById(R.id.listViewVideo);
        Club.waitFor(() -> list.getAdapter() != null);
        ShadowLooper.idleMainLooper();
        // The list holds four rows. Tapping row 0 must start nothing, while row 1 is a playable
        // video.
        assertEquals(4, list.getCount());
        assertEquals("Total body 30'", ((TextView) list.getChildAt(1).findViewById(R.id.textViewVideoTitle)).getText().toString());
        tap(list, 0);
        assertNull(shadowOf(replay).getNextStartedActivity());
        tap(list, 1);

        // Tapping row 1 records one view with id "7" before the player intent is read.
        Club.waitFor(() -> Club.db().getAsJsonArray("visualizzazioni").size() == 1);
        assertEquals("7", Club.db().getAsJsonArray("visualizzazioni").get(0).getAsJsonObject().get("id").getAsString());
        Intent play = shadowOf(replay).getNextStartedActivity();
        VideoVimeoPlayerActivity player = Robolectric.buildActivity(VideoVimeoPlayerActivity.class, play).setup().get();
        assertEquals("Total body 30'", player.getTitle().toString());
        String url = shadowOf(player.mWebView).getLastLoadedUrl();
        // The player loads DOMAINVIDEOVIMEO followed by the video number. The page fetched from
        // that URL must embed the player address for the same number.
        assertEquals(Constants.DOMAINVIDEOVIMEO + "100000007", url);
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("player.vimeo.com/video/100000007"));
        }
    }

    @Test
    public void aWebPageOpensInTheAppWithItsTitle() {
        // The two extras supply the page to load and the activity name shown as the title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebExActivity.class)
                .putExtra("urlWebEx", "https://meet.example.org/yoga-9004").putExtra("nomeAttivita", "Yoga");
        WebExActivity web = Robolectric.buildActivity(WebExActivity.class, intent).setup().get();
        assertEquals("Yoga", ((TextView) web.findViewById(R.id.textViewTitoloWebExNomeAttivita)).getText().toString());
        assertEquals("https://meet.example.org/yoga-9004", shadowOf((android.webkit.WebView) web.findViewById(R.id.webViewWebEx)).getLastLoadedUrl());
    }

    @Test
    public void aBlankMessageIsRefusedInTheFieldAndNothingIsSent() {
        ScriviTonicActivity scrivi = Robolectric.buildActivity(ScriviTonicActivity.class).setup().get();
        EditText text = (EditText) scrivi.findViewById(R.id.editTextScrivi);
        // Whitespace and newlines only count as blank. The field gets the empty error, stays
        // enabled, no dialog appears and nothing is stored.
        text.setText("  \n ");
        scrivi.findViewById(R.id.buttonInvia).performClick();
        assertEquals(scrivi.getString(R.string.edittext_empty), text.getError().toString());
        assertTrue(text.isEnabled());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, messages().size());
    }

    @Test
    public void withoutConnectionTheMessageScreenCanRetryAndTheVideoListSaysSo() {
        // Port 1 on localhost is used as an address with no service listening. The finally block
        // calls Club.start() even if an assertion fails.
        Constants.DOMAINOPENCIAO = "https://localhost:1/ws/";
        try {
            ScriviTonicActivity scrivi = Robolectric.buildActivity(ScriviTonicActivity.class).setup().get();
            EditText text = (EditText) scrivi.findViewById(R.id.editTextScrivi);
            text.setText("Ciao");
            scrivi.findViewById(R.id.buttonInvia).performClick();
            Club.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(scrivi.getString(R.string.dialog_result_noconn), ShadowToast.getTextOfLatestToast());
            // After the no-connection toast, the field and send button are enabled again so the
            // user can retry.
            assertTrue(text.isEnabled() && scrivi.findViewById(R.id.buttonInvia).isEnabled());

            GoTonicActivity replay = Robolectric.buildActivity(GoTonicActivity.class).setup().get();
            assertEquals(replay.getString(R.string.conneccionError), banner(replay));
        } finally {
            Club.start();
        }
    }

    @Test
    public void anEmptyVideoListShowsTheNotice() {
        // Replacing "video" with an empty array makes the replay screen show the empty-list notice
        // instead of rows.
        Club.db().add("video", new JsonArray());
        GoTonicActivity replay = Robolectric.buildActivity(GoTonicActivity.class).setup().get();
        assertEquals(replay.getString(R.string.listaVideoEmpty), banner(replay));
    }

    @Test
    public void anExpiredSessionLogsOutToLogin() {
        // An unknown token makes the send attempt go to the login screen, and no message is
        // stored.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("token", "scaduto").commit();
        ScriviTonicActivity scrivi = Robolectric.buildActivity(ScriviTonicActivity.class).setup().get();
        ((EditText) scrivi.findViewById(R.id.editTextScrivi)).setText("Ciao");
        scrivi.findViewById(R.id.buttonInvia).performClick();
        Club.waitFor(() -> shadowOf(scrivi).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(scrivi).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, messages().size());

        // This time the member name is stored too. After the redirect, the token preference must
        // be cleared to an empty string.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("user", Club.MEMBER).putString("token", "scaduto").commit();
        GoTonicActivity replay = Robolectric.buildActivity(GoTonicActivity.class).setup().get();
        Club.waitFor(() -> shadowOf(replay).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(replay).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).getString("token", ""));
    }
}
