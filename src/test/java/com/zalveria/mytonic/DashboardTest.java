/*
 * Checks the dashboard against the club service: the member's data, and what a refresh shows after
 * the service's JSON is edited. It also covers the PDF documents written to the downloads
 * directory and opened through the app's file provider, the side drawer and the screen each entry
 * opens, logout, and an expired session. dashboard builds MainActivity and waits until its scroll
 * view is visible, which is the sign that the data is on screen. pdf waits for the view intent the
 * screen starts, checks its type and provider URI, then reads the written file's text with PDFBox.
 */
package com.zalveria.mytonic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.zalveria.mytonic.LoginActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Before
    public void signIn() {
        Club.signIn();
    }

    @Test
    public void dashboardShowsTheMemberAndRefreshShowsWhatChanged() {
        MainActivity main = dashboard();
        assertEquals("Mario Rossi", text(main, R.id.textViewName));
        assertEquals("Benvenuto", text(main, R.id.textViewWelcome));
        assertEquals(R.drawable.boy, shadowOf(((ImageView) main.findViewById(R.id.imageViewProfilo)).getDrawable()).getCreatedFromResId());
        assertEquals(main.getString(R.string.main_finalita_slim), text(main, R.id.textViewFinalita));
        assertTrue(text(main, R.id.textViewStatoAttSDF).startsWith("12 "));
        assertTrue(text(main, R.id.textViewObbGoalSDF).startsWith("20 "));
        assertEquals("Bronzo", text(main, R.id.textViewTuoDistValue));
        assertTrue(main.findViewById(R.id.buttonPrenota).isEnabled());
        assertTrue(main.findViewById(R.id.btnListaActWeb).isEnabled());
        assertEquals(Arrays.asList("Profilo", "Corsi", "Prenotazioni", "Stato di forma", "Allenamento", "Scrivi a Tonic", "Informazioni"), drawer(main));

        // Edits the member's live data, and the refresh must pick it up: profile value F switches
        // the greeting and the picture, form value POWER switches the goal text, and club false
        // disables booking while the web activity list stays enabled.
        JsonObject u = Club.user(Club.MEMBER);
        u.getAsJsonArray("profilo").get(1).getAsJsonObject().addProperty("value", "F");
        u.getAsJsonArray("forma").get(0).getAsJsonObject().addProperty("value", "POWER");
        u.getAsJsonObject("opzioni").addProperty("club", false);
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        Club.waitFor(() -> text(main, R.id.textViewWelcome).equals("Benvenuta"));
        assertEquals(R.drawable.girl, shadowOf(((ImageView) main.findViewById(R.id.imageViewProfilo)).getDrawable()).getCreatedFromResId());
        assertEquals(main.getString(R.string.main_finalita_power), text(main, R.id.textViewFinalita));
        assertFalse(main.findViewById(R.id.buttonPrenota).isEnabled());
        assertTrue(main.findViewById(R.id.btnListaActWeb).isEnabled());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void documentAndPlanningAreWrittenAsPdfAndOpenedThroughTheFileProvider() throws Exception {
        // Points external storage at the public directory, so the file the app writes is the one
        // pdf later opens from the downloads directory.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        MainActivity main = dashboard();
        // A phone 360dp wide has room on the action bar for Documenti beside Aggiorna.
        main.findViewById(R.id.action_pdf).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The document dialog hides its third button, and the first one carries the training
        // sheet's label.
        assertEquals(View.GONE, dialog.findViewById(R.id.buttonpdf3).getVisibility());
        Button doc = (Button) dialog.findViewById(R.id.buttonpdf1);
        assertEquals("Scheda allenamento", doc.getText().toString());

        doc.performClick();
        // Each PDF is checked for a line that the seed data puts into it.
        assertTrue(pdf(main).contains("Panca piana: 3 serie da 10 ripetizioni"));
        dialog.findViewById(R.id.buttonPlanning).performClick();
        assertTrue(pdf(main).contains("[B-000101]"));

        // With no PDF viewer and no store, the member is told to get a viewer.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        doc.performClick();
        Club.waitFor(() -> main.getString(R.string.main_aletrdial_pdf_download_app).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pdfMenuWaitsForTheDataAndShowsThePlanningError() {
        MainActivity main;
        // Builds the screen and clicks the PDF menu while holding the service object's monitor;
        // the asserted toast is the one shown while the data is still being downloaded.
        synchronized (Club.start()) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(main).clickMenuItem(R.id.action_pdf);
            assertEquals(main.getString(R.string.aspetta_download), ShadowToast.getTextOfLatestToast());
        }
        waitLoaded(main);
        // Removes index 1 before index 0, so the second removal does not land on a shifted
        // element; with those bookings gone, the planning request ends in the error toast and no
        // viewer is started.
        Club.db().getAsJsonArray("prenotazioni").remove(1);
        Club.db().getAsJsonArray("prenotazioni").remove(0);
        main.findViewById(R.id.imageButtonForma).performClick();
        FormaActivity forma = Robolectric.buildActivity(FormaActivity.class, started(main, FormaActivity.class)).setup().get();
        // Waits for the form screen's loaded flag before its PDF menu is used.
        Club.waitFor(() -> forma.loaded);
        shadowOf(forma).clickMenuItem(R.id.action_pdf);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonPlanning).performClick();
        Club.waitFor(() -> "Non hai attività prenotate".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(forma).getNextStartedActivity());
    }

    @Test
    public void everyDrawerEntryOpensItsScreen() {
        MainActivity main = dashboard();
        ListView list = (ListView) main.findViewById(R.id.left_drawer);
        List<Class<? extends Activity>> screens = Arrays.asList(ProfiloActivity.class, CorsiActivity.class, PrenotazioneActivity.class,
                FormaActivity.class, AllenamentoActivity.class, ScriviTonicActivity.class, InformazioniActivity.class);
        // Entry i of the drawer must start screens[i], and each started screen must still be
        // running after setup.
        for (int i = 0; i < screens.size(); i++) {
            shadowOf(list).performItemClick(i);
            Intent next = started(main, screens.get(i));
            Activity screen = Robolectric.buildActivity(screens.get(i), next).setup().get();
            assertFalse(screen.isFinishing());
        }
    }

    @Test
    public void logoutClearsTheStoredLoginAndOpensTheLoginForm() {
        MainActivity main = dashboard();
        // Stores an extra flag first, so the empty preferences afterwards show that logout cleared
        // the whole file; the login form opened next must start nothing by itself.
        main.getSharedPreferences("login", 0).edit().putBoolean("rememberme", true).commit();
        shadowOf(main).clickMenuItem(R.id.action_logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent login = started(main, LoginActivity.class);
        assertTrue(main.getSharedPreferences("login", 0).getAll().isEmpty());
        LoginActivity form = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertEquals(null, shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void tokenTheServiceNoLongerAcceptsLogsOutFromTheDashboard() {
        MainActivity main = dashboard();
        // Removing the session token makes the refresh end in the login form, an expiry toast and
        // emptied login preferences.
        Club.db().getAsJsonObject("tokens").remove(Club.TOKEN);
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        started(main, LoginActivity.class);
        assertEquals("Sessione scaduta: accedi di nuovo", ShadowToast.getTextOfLatestToast());
        assertTrue(main.getSharedPreferences("login", 0).getAll().isEmpty());
    }

    @Test
    public void aMemberWithOnlyAProfileGetsTheDrawer() {
        // An empty form list and no training data drop Corsi, Stato di forma and Allenamento,
        // which leaves four drawer entries.
        Club.user(Club.MEMBER).add("forma", new JsonArray());
        Club.user(Club.MEMBER).remove("allenamento");
        assertEquals(Arrays.asList("Profilo", "Prenotazioni", "Scrivi a Tonic", "Informazioni"), drawer(dashboard()));
    }

    static MainActivity dashboard() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitLoaded(main);
        return main;
    }

    static void waitLoaded(MainActivity main) {
        Club.waitFor(() -> main.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static List<String> drawer(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.left_drawer);
        List<String> items = new ArrayList<>();
        // The adapter's items are the entry titles as strings, in drawer order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) items.add((String) list.getAdapter().getItem(i));
        return items;
    }

    static String pdf(Activity from) throws Exception {
        // Waits until the screen starts an activity, then checks that it is a view of a PDF
        // through the app's provider authority.
        Club.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent view = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("com.zalveria.mytonic.provider", view.getData().getAuthority());
        // The URI's last segment is the file name inside the public downloads directory, and its
        // path must be /download/ followed by that name.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), view.getData().getLastPathSegment());
        assertEquals("/download/" + file.getName(), view.getData().getPath());
        return new PDFTextStripper().getText(Loader.loadPDF(file));
    }
}
