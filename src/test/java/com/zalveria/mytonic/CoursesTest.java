/*
 * Drives the course screens against the club service: browsing categories, registering an attended
 * course through the date dialog, searching by name, and listing and deleting completed courses.
 * It also covers how the app handles offline use, refused requests and an expired session. Each
 * test starts signed in, builds activities with Robolectric, and waits for lists to get an adapter
 * before reading rows. Positions passed to click and row count the header view at position 0,
 * while column skips headers, so column index n is position n+1. Effects on the service are
 * checked on the member's live corsi_svolti array.
 */
package com.zalveria.mytonic;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalveria.mytonic.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoursesTest {

    @Before
    public void signIn() {
        Club.signIn();
    }

    @Test
    public void browseCategoriesAndACategorysCourses() {
        CorsiActivity corsi = open(new Intent());
        ListView list = list(corsi, R.id.listViewProfiloData);
        assertEquals(Arrays.asList("Acqua", "Corpo libero", "Tonificazione", "Cardio", "Tutte le categorie"),
                column(list, R.id.textViewListValue));

        // Position 4 is the fourth category, Cardio, because the header takes position 0; the
        // started intent carries it as the categoria extra.
        click(list, 4);
        Intent intent = shadowOf(corsi).getNextStartedActivity();
        assertEquals("Cardio", intent.getStringExtra("categoria"));
        list = list(open(intent), R.id.listViewProfiloData);
        assertEquals(Arrays.asList("Corsa su tapis roulant", "Spinning", "Step"), column(list, R.id.textViewListLabel));
        assertEquals(Arrays.asList("3 CM", "5 CM", "4 CM"), column(list, R.id.textViewListValue));
    }

    @Test
    public void offlineTheLastListShowsUnderAConnectionBanner() {
        // Loads the lists while the service is reachable; the screen opened next, with
        // DOMAINOPENCIAO moved to a port the test expects to fail, still shows 9 courses under the
        // connection error header.
        list(open(new Intent()), R.id.listViewProfiloData);
        Constants.DOMAINOPENCIAO = "https://localhost:1/ws/";
        CorsiActivity corsi = open(new Intent().putExtra("categoria", "Tutte le categorie"));
        assertEquals(9, column(list(corsi, R.id.listViewProfiloData), R.id.textViewListLabel).size());
        assertEquals(corsi.getString(R.string.conneccionError), text(corsi.findViewById(R.id.relativeLayoutRoot), R.id.textViewNotificationHeader));
    }

    @Test
    public void registerAnAttendedCourseWithItsDate() {
        CorsiActivity corsi = open(new Intent().putExtra("categoria", "Cardio"));
        // Position 3 is the third Cardio course, Step; picking yesterday sends the registration,
        // after which the pager moves to the completed tab, item 1.
        click(list(corsi, R.id.listViewProfiloData), 3);
        pickDay(-1);

        ViewPager pager = (ViewPager) corsi.findViewById(R.id.viewpager);
        Club.waitFor(() -> pager.getCurrentItem() == 1);
        // The member starts with four completed courses, so the new one is appended at index 4; it
        // is row 0 of the completed list because yesterday is newer than the newest seeded date,
        // three days ago.
        JsonObject added = svolti().get(4).getAsJsonObject();
        assertEquals("14", added.get("corso").getAsString());
        assertEquals(day(-1), added.get("data").getAsString());
        assertEquals(corsi.getString(R.string.corsi_invio_success), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ListView done = list(corsi, R.id.listViewProfiloDataSvolti);
        assertEquals("Step", column(done, R.id.textViewListLabel).get(0));
        assertEquals("4 CM", column(done, R.id.textViewListValue).get(0));
    }

    @Test
    public void searchACourseByNameAndRegisterIt() {
        list(open(new Intent()), R.id.listViewProfiloData);
        SearchCorsiResultsActivity results = search("yo");
        ListView list = list(results, R.id.listViewProfiloData);
        assertEquals(Arrays.asList("Yoga"), column(list, R.id.textViewListLabel));

        // Position 1 is the only result row and today is an allowed day; the results screen then
        // starts the course screen, which must open on the completed tab with Yoga first.
        click(list, 1);
        pickDay(0);
        Club.waitFor(() -> shadowOf(results).peekNextStartedActivity() != null);
        assertEquals("22", svolti().get(4).getAsJsonObject().get("corso").getAsString());
        assertEquals(results.getString(R.string.corsi_invio_success), ShadowToast.getTextOfLatestToast());
        CorsiActivity corsi = open(shadowOf(results).getNextStartedActivity());
        assertEquals(1, ((TabHost) corsi.findViewById(android.R.id.tabhost)).getCurrentTab());
        assertEquals("Yoga", column(list(corsi, R.id.listViewProfiloDataSvolti), R.id.textViewListLabel).get(0));
    }

    @Test
    public void completedCoursesNewestFirstWithCreditsTargetAndDaysToSetup() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the dashboard has stored its data in the fulldata preferences before its
        // add-credits button is pressed.
        Club.waitFor(() -> !main.getSharedPreferences("fulldata", 0).getString("fulldata", "").isEmpty());
        main.findViewById(R.id.imageButtonAddCredits).performClick();
        CorsiActivity corsi = open(shadowOf(main).getNextStartedActivity());
        ((TabHost) corsi.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();

        ListView list = list(corsi, R.id.listViewProfiloDataSvolti);
        // Rows run newest first; their credits 5+4+4+4 add up to the 17 CM total shown in the
        // header, which is row 0 of the adapter.
        assertEquals(Arrays.asList("Spinning", "Pilates", "Sala pesi", "Acquagym"), column(list, R.id.textViewListLabel));
        assertEquals(Arrays.asList("5 CM", "4 CM", "4 CM", "4 CM"), column(list, R.id.textViewListValue));
        assertEquals(day(-3), column(list, R.id.textViewDate).get(0));
        View header = row(list, 0);
        assertEquals("Crediti motori conquistati: 17 CM", text(header, R.id.textViewListHeaderCorsiSvoltiSum));
        assertEquals("CM obiettivo 60 CM", text(header, R.id.textViewListHeaderCorsiSvoltiLsTarget));
        assertEquals("Giorni al prossimo Tonic Setup: 60", text(header, R.id.textViewListHeaderCorsiSvoltiDaysToLifeSetup));
    }

    @Test
    public void theCompletedTabStaysWhenTheScreenIsRecreated() {
        ActivityController<CorsiActivity> controller = Robolectric.buildActivity(CorsiActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CorsiActivity.class)).setup();
        ((TabHost) controller.get().findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Waits for the completed list before recreate, so the check covers both the tab and the
        // pager page being kept by the new instance.
        list(controller.get(), R.id.listViewProfiloDataSvolti);
        CorsiActivity corsi = controller.recreate().get();
        assertEquals(1, ((TabHost) corsi.findViewById(android.R.id.tabhost)).getCurrentTab());
        assertEquals(1, ((ViewPager) corsi.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void aSecondSearchReplacesTheResultsUnderOneHeader() {
        list(open(new Intent()), R.id.listViewProfiloData);
        ActivityController<SearchCorsiResultsActivity> controller = Robolectric.buildActivity(SearchCorsiResultsActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "yo")).setup();
        ListView list = list(controller.get(), R.id.listViewProfiloData);
        ListAdapter first = list.getAdapter();
        // Delivers a second query to the same activity; waiting for a new adapter object and then
        // counting headers shows the header is not added a second time.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "pesi"));
        Club.waitFor(() -> list.getAdapter() != first);
        assertEquals(1, list.getHeaderViewsCount());
        assertFalse(column(list, R.id.textViewListLabel).contains("Yoga"));
    }

    @Test
    public void deleteARegisteredCourse() {
        CorsiActivity corsi = open(new Intent().putExtra("gosvolti", true));
        ListView list = list(corsi, R.id.listViewProfiloDataSvolti);
        // Row 1 is the first data row, the newest completed course; the confirmation joins its
        // name, credits and date with newlines.
        row(list, 1).findViewById(R.id.btn_del_credits).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Spinning\n5 CM\n" + day(-3), shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // After the delete the screen starts a fresh course screen; the member's array goes from
        // four entries to three, and the reopened list no longer has Spinning.
        Club.waitFor(() -> shadowOf(corsi).peekNextStartedActivity() != null);
        assertEquals(3, svolti().size());
        assertEquals(corsi.getString(R.string.del_credits_succes), ShadowToast.getTextOfLatestToast());
        list = list(open(shadowOf(corsi).getNextStartedActivity()), R.id.listViewProfiloDataSvolti);
        assertEquals(Arrays.asList("Pilates", "Sala pesi", "Acquagym"), column(list, R.id.textViewListLabel));
    }

    @Test
    public void aDayAfterTodayIsRefusedBeforeAnyRequest() {
        CorsiActivity corsi = open(new Intent().putExtra("categoria", "Cardio"));
        click(list(corsi, R.id.listViewProfiloData), 1);
        // A day after today is refused with a toast on the course screen, and the same happens on
        // the search results, so the toast count is 2.
        pickDay(1);
        assertEquals(corsi.getString(R.string.cosri_toast_wrongdate), ShadowToast.getTextOfLatestToast());

        SearchCorsiResultsActivity results = search("pesi");
        click(list(results, R.id.listViewProfiloData), 1);
        pickDay(1);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void aNameThatMatchesNothingSaysSo() {
        list(open(new Intent()), R.id.listViewProfiloData);
        SearchCorsiResultsActivity results = search("zumba");
        // With no match the frame gets one child, the notification header, and the list is left
        // without an adapter.
        Club.waitFor(() -> ((FrameLayout) results.findViewById(R.id.frameLayoutProfilo)).getChildCount() == 1);
        assertEquals(results.getString(R.string.search_no_items), text(results.findViewById(R.id.frameLayoutProfilo), R.id.textViewNotificationHeader));
        assertNull(((ListView) results.findViewById(R.id.listViewProfiloData)).getAdapter());
    }

    @Test
    public void theServicesRefusalsAreShown() {
        CorsiActivity corsi = open(new Intent().putExtra("categoria", "Cardio"));
        ListView list = list(corsi, R.id.listViewProfiloData);
        // Editing the service's data after the list is shown makes the request fail on the service
        // side, and the registration of the third Cardio row is answered with "Corso non trovato".
        Club.db().getAsJsonArray("corsi").remove(2);
        click(list, 3);
        pickDay(-1);
        Club.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Corso non trovato".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

        ((TabHost) corsi.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        list = list(corsi, R.id.listViewProfiloDataSvolti);
        // Removes the newest registration on the service side only, so deleting row 1 from the
        // stale list gets "Corso registrato non trovato".
        svolti().remove(0);
        row(list, 1).findViewById(R.id.btn_del_credits).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Club.waitFor(() -> "Corso registrato non trovato".equals(ShadowToast.getTextOfLatestToast()));
        // Four seeded entries minus the one the test removed leave 3, so the refused delete
        // removed nothing more.
        assertEquals(3, svolti().size());
    }

    @Test
    public void anExpiredSessionLogsOut() {
        CorsiActivity corsi = open(new Intent().putExtra("gosvolti", true));
        list(corsi, R.id.listViewProfiloData);
        ListView list = list(corsi, R.id.listViewProfiloDataSvolti);
        // Without its token on the service, the delete comes back as an expired session: the
        // screen starts the login form and all four registrations stay.
        Club.db().getAsJsonObject("tokens").remove(Club.TOKEN);
        row(list, 1).findViewById(R.id.btn_del_credits).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Club.waitFor(() -> shadowOf(corsi).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(corsi).getNextStartedActivity().getComponent().getClassName());
        assertEquals(4, svolti().size());

        // signIn resets the service, which brings the token back, so it is removed again; this
        // time the course screen's own loading leads to the login form, and the stored token is
        // emptied.
        Club.signIn();
        Club.db().getAsJsonObject("tokens").remove(Club.TOKEN);
        CorsiActivity again = Robolectric.buildActivity(CorsiActivity.class).setup().get();
        Club.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.getSharedPreferences("login", 0).getString("token", "").isEmpty());
    }

    /**
     * Sets the target class on the given intent, keeping any extras, and runs the activity through
     * create, start and resume.
     */
    private static CorsiActivity open(Intent intent) {
        return Robolectric.buildActivity(CorsiActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), CorsiActivity.class)).setup().get();
    }

    private static SearchCorsiResultsActivity search(String query) {
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        return Robolectric.buildActivity(SearchCorsiResultsActivity.class, intent).setup().get();
    }

    /**
     * Waits until the list has an adapter, since row and column read through it and would fail on
     * a null adapter.
     */
    private static ListView list(android.app.Activity activity, int id) {
        ListView list = (ListView) activity.findViewById(id);
        Club.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Builds a new row view from the adapter; the position counts header views, so position 0
     * gives the header itself.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Collects the text of one view from each data row, starting after the headers, so header text
     * is never in the result.
     */
    private static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * The same position goes to the click and to the id lookup, so it includes the header.
     */
    private static void click(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
    }

    /**
     * Sets the latest dialog's date picker to today plus offset days and confirms it, then idles
     * the main looper so the work posted by the click runs before the test goes on.
     */
    private static void pickDay(int offset) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, offset);
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Formats today plus offset as dd/MM/yyyy, the form the app's dates are compared in; an offset
     * of -3 gives the date three days ago.
     */
    private static String day(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("dd/MM/yyyy").format(cal.getTime());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Returns the service's live array of the member's completed courses, so tests can both read
     * and edit it.
     */
    private static JsonArray svolti() {
        return Club.user(Club.MEMBER).getAsJsonArray("corsi_svolti");
    }
}
