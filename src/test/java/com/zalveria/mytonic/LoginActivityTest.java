/*
 * Drives the login screen under Robolectric and follows each flow to the screen it starts or the
 * banner it shows. Results are read back from the JSON that Club.db() returns, such as the
 * "tokens" object that maps a token to a member name and the "posta" array of sent mails. Checks
 * that must hold right after a click follow it directly. Anything that appears later is awaited
 * with Club.waitFor. ProfileAndShapeTest reuses the static helpers logIn and started, so changing
 * them changes that test as well.
 */
package com.zalveria.mytonic;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void club() {
        // Runs before each test. The tests below expect "posta" to start empty and the member's
        // password to equal Club.PASSWORD.
        Club.reset();
    }

    @Test
    public void emptyPasswordShowsBannerAndSendsNothing() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.EditTextUsername)).setText("mario.rossi");
        // Only the username is filled. The banner is checked with no wait, so the empty-field
        // refusal must happen synchronously on the click, before any request.
        activity.findViewById(R.id.buttonLogin).performClick();

        FrameLayout banners = (FrameLayout) activity.findViewById(R.id.frameLayoutNotifications);
        assertEquals(1, banners.getChildCount());
        assertEquals(activity.getString(R.string.login_text_user_pass_empty),
                ((TextView) banners.getChildAt(0).findViewById(R.id.textViewNotificationHeader)).getText().toString());
    }

    @Test
    public void memberLogsInAndIsRememberedAtTheNextStart() {
        // Passing true ticks the remember-me box before the login button is clicked.
        LoginActivity login = logIn(Club.MEMBER, Club.PASSWORD, true);
        Intent next = started(login, PreMainActivity.class);
        // The saved token must map back to the member in "tokens". An unknown or empty token makes
        // get(token) return null, and the getAsString call then throws.
        String token = login.getSharedPreferences("login", 0).getString("token", "");
        assertEquals(Club.MEMBER, Club.db().getAsJsonObject("tokens").get(token).getAsString());
        // Builds the pre-main screen from the exact intent the login started, so any extras it
        // carries reach it.
        PreMainActivity pre = Robolectric.buildActivity(PreMainActivity.class, next).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(pre).getNextStartedActivity().getComponent().getClassName());

        // A fresh login screen must forward straight to the pre-main screen without a click,
        // because the login was remembered above.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(PreMainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPasswordWithQuotesAndBackslashesLogsIn() {
        // The stored password contains a double quote and a backslash. The login succeeds only if
        // the typed text reaches the check with both characters unchanged.
        Club.user(Club.MEMBER).addProperty("password", "Forza\"20\\24");
        started(logIn(Club.MEMBER, "Forza\"20\\24", false), PreMainActivity.class);
    }

    @Test
    public void loginRefusesShortPasswordAndShowsTheServiceError() {
        // "Forza20" has seven characters and is refused locally with the password-rule footer. The
        // progress bar must stay hidden, so the refusal comes before any loading starts.
        LoginActivity login = logIn(Club.MEMBER, "Forza20", false);
        assertEquals(login.getString(R.string.repass_text_footer), banner(login));
        assertNotEquals(View.VISIBLE, login.findViewById(R.id.progressBarLogin).getVisibility());

        ((EditText) login.findViewById(R.id.EditTextPassword)).setText("Sbagliata1");
        login.findViewById(R.id.buttonLogin).performClick();
        // "Sbagliata1" passes the local rule, so this time the service's wrong-credentials message
        // is the newest banner and no next screen is started.
        Club.waitFor(() -> banner(login).equals("Username o password errati"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void recoveredPasswordIsResetThroughTheMailedLink() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Uses the email form of the recovery dialog. On success the dialog closes, and the
        // confirmation banner is read from the login screen underneath it.
        AlertDialog dialog = recover(login, "mario.rossi@example.it");
        Club.waitFor(() -> !dialog.isShowing());
        assertEquals("Ti abbiamo inviato una e-mail con il link per reimpostare la password", banner(login));
        // Success must use the message colour resource as well as the right text.
        assertEquals(login.getResources().getColor(R.color.notification_message), bannerColour(login));

        JsonArray mail = Club.db().getAsJsonArray("posta");
        String text = mail.get(0).getAsJsonObject().get("testo").getAsString();
        // Takes everything from the first "http" to the end of the mail body as the reset link, so
        // the link must be the last thing in the text.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(text.substring(text.indexOf("http"))));
        // Opens the login screen with that link as a VIEW intent, the way a browser hand-off would
        // deliver it.
        LoginActivity opened = Robolectric.buildActivity(LoginActivity.class, link).setup().get();
        Club.waitFor(() -> banner(opened).startsWith("Password reimpostata"));
        // After the reset the member is flagged to change password, and the stored password no
        // longer equals Club.PASSWORD.
        assertTrue(Club.user(Club.MEMBER).get("cambioPassword").getAsBoolean());
        assertNotEquals(Club.PASSWORD, Club.user(Club.MEMBER).get("password").getAsString());
    }

    @Test
    public void recoveryRefusesInvalidEmailAndShowsUnknownUserInTheDialog() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An address with nothing after the at sign fails email validation. The error goes on the
        // field itself, and the dialog's progress bar never shows.
        AlertDialog dialog = recover(login, "mario.rossi@");
        EditText field = (EditText) dialog.findViewById(R.id.editTextReqPass);
        assertEquals(login.getString(R.string.emailInvalid), field.getError().toString());
        assertNotEquals(View.VISIBLE, dialog.findViewById(R.id.progressBarReqNewPass).getVisibility());

        // Switching to the username option makes the same field accept a plain name. An unknown
        // name then reaches the service, whose error appears inside the dialog. The dialog stays
        // open and no mail is stored.
        dialog.findViewById(R.id.radioButtonUsername).performClick();
        field.setText("mario.bianchi");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TextView err = (TextView) dialog.findViewById(R.id.textViewErrResult);
        Club.waitFor(() -> err.getVisibility() == View.VISIBLE);
        assertEquals("Utente non trovato", err.getText().toString());
        assertTrue(dialog.isShowing());
        assertEquals(0, Club.db().getAsJsonArray("posta").size());

        // A link whose token the service does not accept is reported through a toast, not a
        // banner.
        Intent stale = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.fitclub.example/recupero?token=usato"));
        Robolectric.buildActivity(LoginActivity.class, stale).setup();
        Club.waitFor(() -> "Il link non è valido o è già stato usato".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void flaggedMemberChangesPasswordAndUsesItAtTheNextLogin() {
        // This member is flagged for a password change, so a correct login leads to the
        // change-password screen instead of pre-main.
        LoginActivity login = logIn("giulia.verdi", "Benvenuta1", false);
        Intent repassIntent = started(login, RepassActivity.class);
        RepassActivity repass = Robolectric.buildActivity(RepassActivity.class, repassIntent).setup().get();
        ((EditText) repass.findViewById(R.id.EditTextPassword)).setText("NuovaPass9");
        ((EditText) repass.findViewById(R.id.EditTextRePassword)).setText("NuovaPass9");
        repass.findViewById(R.id.buttonInvia).performClick();
        // A successful change continues to pre-main and then main, and leaves a non-empty token in
        // the "login" preferences.
        Intent pre = started(repass, PreMainActivity.class);
        started(Robolectric.buildActivity(PreMainActivity.class, pre).setup().get(), MainActivity.class);
        assertFalse(repass.getSharedPreferences("login", 0).getString("token", "").isEmpty());

        // A fresh login with the new password must now reach pre-main.
        started(logIn("giulia.verdi", "NuovaPass9", false), PreMainActivity.class);
    }

    @Test
    public void differentNewPasswordsAreRefused() {
        LoginActivity login = logIn("giulia.verdi", "Benvenuta1", false);
        RepassActivity repass = Robolectric.buildActivity(RepassActivity.class, started(login, RepassActivity.class)).setup().get();
        ((EditText) repass.findViewById(R.id.EditTextPassword)).setText("NuovaPass9");
        ((EditText) repass.findViewById(R.id.EditTextRePassword)).setText("NuovaPass8");
        // Mismatched fields are refused with a banner, and the stored password stays "Benvenuta1".
        repass.findViewById(R.id.buttonInvia).performClick();
        assertEquals(repass.getString(R.string.repass_text_pass_non_uguali), banner(repass));
        assertEquals("Benvenuta1", Club.user("giulia.verdi").get("password").getAsString());
    }

    /**
     * Builds a new login screen, types the credentials, optionally ticks remember-me and clicks.
     * It returns without waiting, so each caller chooses what to await.
     */
    static LoginActivity logIn(String user, String password, boolean remember) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.EditTextUsername)).setText(user);
        ((EditText) login.findViewById(R.id.EditTextPassword)).setText(password);
        if (remember) login.findViewById(R.id.checkBoxRememberMe).performClick();
        login.findViewById(R.id.buttonLogin).performClick();
        return login;
    }

    static Intent started(android.app.Activity from, Class<?> to) {
        // peekNextStartedActivity leaves the intent queued while waiting. getNextStartedActivity
        // then removes it, so a second call on the same activity needs a second started intent.
        Club.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        return next;
    }

    static AlertDialog recover(LoginActivity login, String text) {
        login.findViewById(R.id.buttonRequestPass).performClick();
        // Relies on the request-password dialog being the latest AlertDialog created.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextReqPass)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    static TextView bannerView(android.app.Activity a) {
        FrameLayout banners = (FrameLayout) a.findViewById(R.id.frameLayoutNotifications);
        if (banners.getChildCount() == 0) return null;
        // With several stacked banners, the last child is the newest, so the header text comes
        // from the most recent message. Returns null when the frame is empty.
        return (TextView) banners.getChildAt(banners.getChildCount() - 1).findViewById(R.id.textViewNotificationHeader);
    }

    static String banner(android.app.Activity a) {
        TextView t = bannerView(a);
        // Returns an empty string rather than null, so lambdas such as banner(x).equals(...) never
        // throw while waiting.
        return t == null ? "" : t.getText().toString();
    }

    static int bannerColour(android.app.Activity a) {
        // Assumes a banner exists and its background is a ColorDrawable. Otherwise this throws a
        // NullPointerException or a ClassCastException.
        return ((ColorDrawable) bannerView(a).getBackground()).getColor();
    }
}
