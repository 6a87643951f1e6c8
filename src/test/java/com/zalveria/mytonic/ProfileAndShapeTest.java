/*
 * Checks the profile, shape, badge and training screens, which fill a ListView with label and
 * value rows, together with the password-change form. Most tests start from a loaded dashboard and
 * follow each started intent with follow or tap. rows() turns a list into "label = value" strings,
 * so one equality covers both text and order. Expected dates come from date(days) because the
 * screens' dates are relative to today. Offline and expired-session cases reuse the DOMAINOPENCIAO
 * and "scaduto" token setups, and the last test builds screens without the dashboard to get the
 * connection error.
 */
package com.zalveria.mytonic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalveria.mytonic.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileAndShapeTest {

    /**
     * Signs in and returns a main screen whose loaded flag is already set, so tile clicks act on
     * loaded data.
     */
    private static MainActivity dashboard() {
        Club.signIn();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Club.waitFor(() -> main.loaded);
        return main;
    }

    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // Takes the next started intent without waiting, so it suits only screens that start
        // synchronously on the click. A missing intent fails with a NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static <T extends Activity> T tap(Activity from, int id, Class<T> cls) {
        from.findViewById(id).performClick();
        return follow(from, cls);
    }

    /** The list rows as "label = value", once the screen's task has filled the list. */
    private static List<String> rows(Activity a) {
        final ListView list = (ListView) a.findViewById(R.id.listViewProfiloData);
        // The adapter is set once the screen's data has arrived, so it is awaited before any row
        // is read.
        Club.waitFor(() -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Starts after the header views, so index 0 of the result is the first data row. Each row
        // is built with getView and a null convertView, so rows off screen are included too.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(text(row, R.id.textViewListLabel) + " = " + text(row, R.id.textViewListValue));
        }
        return rows;
    }

    private static void tapRow(Activity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.listViewProfiloData);
        // Shifts the position past the headers, so position 0 means the first data row. For
        // example, with one header, tapRow(a, 1) clicks adapter index 2.
        int p = position + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String banner(Activity a, int frame) {
        FrameLayout f = (FrameLayout) a.findViewById(frame);
        // Returns the header text of the frame's last, newest child, or null when the frame is
        // empty so waits can poll for it.
        return f.getChildCount() == 0 ? null : text(f.getChildAt(f.getChildCount() - 1), R.id.textViewNotificationHeader);
    }

    private static String date(int days) {
        // Formats today plus days as dd/MM/yyyy, the form the screens show. For example, date(-1)
        // is yesterday's date.
        return java.time.LocalDate.now().plusDays(days).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    @Test
    public void profileShowsMembershipAndDaysToExpiry() {
        ProfiloActivity profilo = tap(dashboard(), R.id.linearLayoutProfilo, ProfiloActivity.class);
        // A 120-day expiry produces two rows: one with the date itself and one counting down "120
        // giorni".
        assertEquals(List.of("Nome = Mario Rossi", "Sesso = M", "Tessera = CC-004512", "Club = Club Centro",
                "Scadenza abbonamento = " + date(120), "Scadenza abbonamento = 120 giorni"), rows(profilo));
    }

    @Test
    public void pastExpiryShowsExpired() {
        Club.signIn();
        // Sets entry 4 of the stored profile to yesterday before the dashboard is built. The sixth
        // row then reads "Scaduto" instead of a day count.
        Club.user(Club.MEMBER).getAsJsonArray("profilo").get(4).getAsJsonObject().addProperty("value", date(-1));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Club.waitFor(() -> main.loaded);
        ProfiloActivity profilo = tap(main, R.id.linearLayoutProfilo, ProfiloActivity.class);
        assertEquals("Scadenza abbonamento = Scaduto", rows(profilo).get(5));
    }

    @Test
    public void changedPasswordReplacesTokenAndLogsIn() {
        ProfiloActivity profilo = tap(dashboard(), R.id.linearLayoutProfilo, ProfiloActivity.class);
        shadowOf(profilo).clickMenuItem(R.id.cambio_pass);
        final ChangePassActivity change = follow(profilo, ChangePassActivity.class);
        fill(change, Club.PASSWORD, "Nuova2025", "Nuova2025");
        change.findViewById(R.id.buttonInvia).performClick();
        // The form finishes itself on success, which is the signal that the change has been saved.
        Club.waitFor(change::isFinishing);

        String token = change.getSharedPreferences("login", 0).getString("token", "");
        // The change issues a new token, different from Club.TOKEN, that maps to the member, and
        // it stores the new password.
        assertNotEquals(Club.TOKEN, token);
        assertEquals(Club.MEMBER, Club.db().getAsJsonObject("tokens").get(token).getAsString());
        assertEquals("Nuova2025", Club.user(Club.MEMBER).get("password").getAsString());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // On the same login screen, the old password now gets the wrong-credentials banner and the
        // new one reaches pre-main.
        login(login, Club.PASSWORD);
        Club.waitFor(() -> banner(login, R.id.frameLayoutNotifications) != null);
        assertEquals("Username o password errati", banner(login, R.id.frameLayoutNotifications));
        login(login, "Nuova2025");
        Club.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(PreMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    private static void login(LoginActivity login, String password) {
        ((EditText) login.findViewById(R.id.EditTextUsername)).setText(Club.MEMBER);
        ((EditText) login.findViewById(R.id.EditTextPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
    }

    private static void fill(Activity a, String old, String nuova, String ripeti) {
        ((EditText) a.findViewById(R.id.editTextOldPassword)).setText(old);
        ((EditText) a.findViewById(R.id.editTextNewPassword)).setText(nuova);
        ((EditText) a.findViewById(R.id.editTextReNewPassword)).setText(ripeti);
        a.findViewById(R.id.buttonInvia).performClick();
    }

    @Test
    public void passwordChangeRefusesBadInputBeforeAnyRequestAndShowsServiceError() {
        Club.signIn();
        final ChangePassActivity change = Robolectric.buildActivity(ChangePassActivity.class).setup().get();
        View progress = change.findViewById(R.id.progressBarChangePass);
        // Each case lists old, new, repeated password and the expected banner: empty old field, a
        // six-character new password, and mismatched copies. Because banner reads the newest
        // child, each pass checks its own message.
        String[][] cases = {{"", "Nuova2025", "Nuova2025", change.getString(R.string.empty_field)},
                {Club.PASSWORD, "Corta1", "Corta1", change.getString(R.string.repass_text_footer)},
                {Club.PASSWORD, "Nuova2025", "Nuova2026", change.getString(R.string.repass_text_pass_non_uguali)}};
        for (String[] c : cases) {
            fill(change, c[0], c[1], c[2]);
            assertEquals(c[3], banner(change, R.id.frameLayoutNotifications));
            // A hidden progress bar after every case shows that these refusals happen before
            // loading starts.
            assertNotEquals(View.VISIBLE, progress.getVisibility());
        }

        // A wrong old password passes the local checks, so the service error appears. The stored
        // password and saved token stay unchanged.
        fill(change, "Sbagliata1", "Nuova2025", "Nuova2025");
        Club.waitFor(() -> "Username o password errati".equals(banner(change, R.id.frameLayoutNotifications)));
        assertEquals(Club.PASSWORD, Club.user(Club.MEMBER).get("password").getAsString());
        assertEquals(Club.TOKEN, change.getSharedPreferences("login", 0).getString("token", ""));
    }

    @Test
    public void shapeShowsRowsWithUnitsAndItsButtons() {
        FormaActivity forma = tap(dashboard(), R.id.imageButtonForma, FormaActivity.class);
        // Each value carries the "gradi di forma" unit suffix, including the "SLIM" goal row.
        assertEquals(List.of("Finalità = SLIM gradi di forma", "Stato attuale = 12 gradi di forma", "Obiettivo = 20 gradi di forma"),
                rows(forma));
        // follow consumes each started intent, so the three buttons are checked one by one without
        // their intents getting mixed up.
        tap(forma, R.id.buttonTuoiSetup, StoricoFormaActivity.class);
        tap(forma, R.id.buttonRegCredMot, CorsiActivity.class);
        tap(forma, R.id.buttonPrenTonicSetup, PrenotazioneActivity.class);
    }

    @Test
    public void shapeHistoryAndDetailOfTappedEntry() {
        FormaActivity forma = tap(dashboard(), R.id.imageButtonForma, FormaActivity.class);
        // Waits for the shape rows, which means the screen's data has loaded before the history
        // button is clicked.
        rows(forma);
        StoricoFormaActivity storico = tap(forma, R.id.buttonTuoiSetup, StoricoFormaActivity.class);
        // Entries run newest first: 30 days ago, then 120 days ago.
        assertEquals(List.of(date(-30) + " = 12 gradi di forma", date(-120) + " = 9 gradi di forma"), rows(storico));
        // Row 1 is the older entry. Its detail shows weight, fat mass and a BMI with a decimal
        // comma, "25,0".
        tapRow(storico, 1);
        StoricoDettFormaActivity dett = follow(storico, StoricoDettFormaActivity.class);
        assertEquals(List.of("Peso = 81 kg", "Massa grassa = 24%", "BMI = 25,0"), rows(dett));

        // The next member on the phone, whose history is empty, sees none of these rows.
        Club.user("giulia.verdi").addProperty("cambioPassword", false);
        // Clearing the flag lets this member's login go straight to pre-main. That replaces the
        // stored session before the history screen is built again.
        LoginActivityTest.started(LoginActivityTest.logIn("giulia.verdi", "Benvenuta1", false), PreMainActivity.class);
        StoricoFormaActivity empty = Robolectric.buildActivity(StoricoFormaActivity.class).setup().get();
        ListView list = (ListView) empty.findViewById(R.id.listViewProfiloData);
        // Waits for either outcome, so if the adapter gets filled instead, the next assertions
        // report it rather than the wait timing out.
        Club.waitFor(() -> banner(empty, R.id.frameLayoutForma) != null || list.getAdapter() != null);
        assertEquals(empty.getString(R.string.storicoforma_empty), banner(empty, R.id.frameLayoutForma));
        assertEquals(null, list.getAdapter());
    }

    @Test
    public void shapeHistoryOfflineShowsLastCopyAndExpiredSessionLogsOut() {
        Club.signIn();
        StoricoFormaActivity online = Robolectric.buildActivity(StoricoFormaActivity.class).setup().get();
        // The first online visit lists two entries. The offline visit below still shows the newest
        // of them, together with the connection-error banner.
        assertEquals(2, rows(online).size());
        try {
            Constants.DOMAINOPENCIAO = "https://localhost:1/ws/";
            StoricoFormaActivity offline = Robolectric.buildActivity(StoricoFormaActivity.class).setup().get();
            assertEquals(date(-30) + " = 12 gradi di forma", rows(offline).get(0));
            assertEquals(offline.getString(R.string.conneccionError), banner(offline, R.id.frameLayoutForma));
        } finally {
            Club.start();
        }

        // An unknown token sends the history screen to login and clears the stored token.
        online.getSharedPreferences("login", 0).edit().putString("token", "scaduto").commit();
        final StoricoFormaActivity expired = Robolectric.buildActivity(StoricoFormaActivity.class).setup().get();
        Club.waitFor(() -> shadowOf(expired).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", expired.getSharedPreferences("login", 0).getString("token", ""));
    }

    @Test
    public void badgesShowTheBadgeRows() {
        DistintiviActivity dist = tap(dashboard(), R.id.imageButtonDist, DistintiviActivity.class);
        assertEquals(List.of("Distintivo attuale = Bronzo", "Prossimo distintivo = Argento"), rows(dist));
    }

    @Test
    public void trainingFromDrawerAndCreditsProgressMessage() {
        MainActivity main = dashboard();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Finds the drawer position whose item equals entry 5 of menu_list and clicks it with a
        // null view. This does not depend on where that entry sits in the drawer.
        String label = main.getResources().getStringArray(R.array.menu_list)[5];
        for (int i = 0; i < drawer.getCount(); i++) {
            if (label.equals(drawer.getItemAtPosition(i))) drawer.performItemClick(null, i, i);
        }
        AllenamentoActivity allen = follow(main, AllenamentoActivity.class);
        // The amount still to earn is the target minus what was earned: 60 - 17 = 43 credits.
        assertEquals(List.of("Ultimo setup = " + date(-30), "Prossimo setup = " + date(60), "CM acquisiti = 17 crediti motori",
                "CM obiettivo = 60 crediti motori", "CM da acquisire = 43 crediti motori"), rows(allen));
        // Clicking the third data row, the earned credits, opens a dialog whose message is the
        // bad-performance notice.
        tapRow(allen, 2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(allen.getString(R.string.main_notify_bad_performance),
                ((TextView) dialog.findViewById(R.id.textViewNotificationMessage)).getText().toString());
    }

    @Test
    public void cachedScreensWithoutDashboardShowConnectionError() {
        Club.signIn();
        // Built directly, without the dashboard. frames lists, index for index, the frame in which
        // each screen shows its connection-error banner.
        Activity[] screens = {Robolectric.buildActivity(ProfiloActivity.class).setup().get(),
                Robolectric.buildActivity(FormaActivity.class).setup().get(),
                Robolectric.buildActivity(DistintiviActivity.class).setup().get(),
                Robolectric.buildActivity(AllenamentoActivity.class).setup().get()};
        int[] frames = {R.id.frameLayoutProfilo, R.id.frameLayoutForma, R.id.frameLayoutProfilo, R.id.frameLayoutProfilo};
        for (int i = 0; i < screens.length; i++) {
            final Activity a = screens[i];
            final int frame = frames[i];
            Club.waitFor(() -> banner(a, frame) != null);
            assertEquals(a.getString(R.string.conneccionError), banner(a, frame));
        }
        // Without loaded data, the shape screen's history button must start nothing.
        screens[1].findViewById(R.id.buttonTuoiSetup).performClick();
        assertEquals(null, shadowOf(screens[1]).getNextStartedActivity());
    }
}
