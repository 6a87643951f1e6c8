/*
 * Robolectric tests of the top-up and life-setup booking screens, run against the club service
 * that Club provides. Each test signs in first. It then builds activities, clicks list rows and
 * follows each started intent into the next screen. Finally it compares the shown text with
 * expected strings or with the shared JSON data. Several tests edit that data first, for example
 * by giving a slot to a user or emptying an array, to set up their case. The connection test
 * changes Constants.DOMAINOPENCIAO and calls Club.start in a finally block.
 */
package com.zalveria.mytonic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import clubservice.ClubService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalveria.mytonic.utils.Constants;
import com.zalveria.mytonic.utils.Utils;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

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

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopUpAndSetupTest {

    /**
     * Runs before every test, so each screen is opened by a signed-in member unless the test
     * itself changes the login.
     */
    @Before
    public void signIn() {
        Club.signIn();
    }

    static void click(ListView list, int position) {
        // Idles the main looper first so pending layout and adapter work runs and the row views
        // exist before one is looked up.
        ShadowLooper.idleMainLooper();
        // The child index is the adapter position minus the first visible position: position 2
        // with first visible 0 is child 2, and with first visible 1 it would be child 1.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a second call sees the intent
     * started after it; the class check fails the test if another screen was started.
     */
    static Intent next(Activity from, Class<?> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * setup() takes the built activity through create, start, resume and visible, so extras in the
     * intent reach it as they would on a device.
     */
    static <T extends Activity> T open(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, next(from, cls)).setup().get();
    }

    /**
     * Opens the booking menu, clicks the given row and returns the intent it started. Row 2 leads
     * to RicaricheActivity and row 4 to PrenotazioneLifeSetup, as the tests check through next.
     */
    static Intent menuRow(int row, Class<?> cls) {
        PrenotazioneActivity menu = Robolectric.buildActivity(PrenotazioneActivity.class).setup().get();
        click((ListView) menu.findViewById(R.id.listViewPrenotazioniType), row);
        return next(menu, cls);
    }

    static String banner(Activity a) {
        // The header view is not always present (the trainer test expects none once slots show),
        // so its existence is handed to Club.waitFor before the text is read.
        Club.waitFor(() -> a.findViewById(R.id.textViewNotificationHeader) != null);
        return ((TextView) a.findViewById(R.id.textViewNotificationHeader)).getText().toString();
    }

    static StickyListHeadersListView sticky(Activity a, int id) {
        StickyListHeadersListView list = (StickyListHeadersListView) a.findViewById(id);
        // A list has no adapter until its screen has filled it. Idling afterwards lays out the
        // rows before a test reads or clicks them.
        Club.waitFor(() -> list.getAdapter() != null);
        ShadowLooper.idleMainLooper();
        return list;
    }

    static View row(StickyListHeadersListView list, int i) {
        // Asks the adapter for a fresh row view with the wrapped ListView as parent, so rows are
        // read without being on screen. Each call builds a new view.
        return list.getAdapter().getView(i, null, list.getWrappedList());
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Returns the entry object itself, not a copy, so addProperty on it changes the data that
     * Club.db() holds. An unknown value throws an AssertionError carrying that value.
     */
    static JsonObject slot(String value) {
        for (JsonElement e : Club.db().getAsJsonArray("setup"))
            if (e.getAsJsonObject().get("value").getAsString().equals(value)) return e.getAsJsonObject();
        throw new AssertionError(value);
    }

    static String day(int days) {
        // Uses the same dd/MM/yyyy pattern as the service's dates. Negative days give past dates,
        // as the history test uses for -120 and -30.
        return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    static PrenotazioneLifeSetup lifeSetup() {
        return Robolectric.buildActivity(PrenotazioneLifeSetup.class, menuRow(4, PrenotazioneLifeSetup.class)).setup().get();
    }

    /**
     * Reads the page body as UTF-8 from the test itself, because Robolectric's WebView only
     * records the URL it was given and loads nothing.
     */
    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Clears the balance text, then pauses and resumes the screen as returning from another
     * activity does. The cleared text ensures that the value read was written on this resume and
     * not left from before.
     */
    static String backTo(ActivityController<RicaricheActivity> c) {
        TextView credito = (TextView) c.get().findViewById(R.id.textViewCredito);
        credito.setText("");
        c.pause().resume();
        Club.waitFor(() -> credito.length() > 0);
        return credito.getText().toString();
    }

    @Test
    public void topUpOpensThePaymentPageAndTheBalanceGrowsOnlyWhenPaid() throws Exception {
        // Keeps the controller rather than the activity so backTo can pause and resume the same
        // screen.
        ActivityController<RicaricheActivity> c = Robolectric.buildActivity(RicaricheActivity.class, menuRow(2, RicaricheActivity.class)).setup();
        ListView list = (ListView) c.get().findViewById(R.id.listViewRicariche);
        Club.waitFor(() -> list.getAdapter() != null);
        // Four top-up options are listed, and the balance starts at 25 stelle.
        assertEquals(4, list.getCount());
        assertEquals("25 stelle", backTo(c));

        // Row 2 starts PayPalPayActivity, whose WebView gets URLPAYPALPAY with the option code
        // T20, the session token and the member as query parameters.
        click(list, 2);
        PayPalPayActivity pay = open(c.get(), PayPalPayActivity.class);
        String url = shadowOf((WebView) pay.findViewById(R.id.webViewVimeo)).getLastLoadedUrl();
        assertEquals(Constants.URLPAYPALPAY + "?code=T20&token=" + Club.TOKEN + "&user=" + Club.MEMBER, url);
        // While pagamentoRiuscito is false, the page reports failure and the balance stays at 25.
        assertTrue(fetch(url).contains("Pagamento non riuscito"));
        assertEquals("25 stelle", backTo(c));

        // Once the flag is set, the same URL reports completion and the next resume shows 47
        // stelle, 22 more than before.
        ClubService.pagamentoRiuscito = true;
        assertTrue(fetch(url).contains("Pagamento completato"));
        assertEquals("47 stelle", backTo(c));
    }

    @Test
    public void topUpHistoryListsTheRowsAndTheirTotal() {
        // Built without an intent, the top-up screen opens its history through the history button.
        RicaricheActivity ricariche = Robolectric.buildActivity(RicaricheActivity.class).setup().get();
        ricariche.findViewById(R.id.buttonStoricoRicariche).performClick();
        StoricoRicaricheActivity storico = open(ricariche, StoricoRicaricheActivity.class);
        StickyListHeadersListView list = sticky(storico, R.id.listViewStoricoRicariche);
        // The total of 30 and the row value of 10 are compared in the form Utils.parseToMoney
        // gives, so the test follows whatever money format the app uses.
        assertEquals(Utils.parseToMoney("30", true), ((TextView) storico.findViewById(R.id.textViewTotCredValue)).getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Ricarica 10", text(row(list, 1), R.id.textViewListLabel));
        assertEquals(Utils.parseToMoney("10", true), text(row(list, 1), R.id.textViewListValue));
    }

    /**
     * Clicks row 0, checks that the confirmation names Marco Bianchi and confirms. Both callers
     * start from three slots, so a count of two means the first slot left the list, whether it was
     * booked or refused.
     */
    static TextView bookTheFirstSlot(StickyListHeadersListView list) {
        click(list.getWrappedList(), 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("Marco Bianchi"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Comparing with confirm makes the wait end on the reply dialog, not on the dialog just
        // clicked.
        Club.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm && list.getCount() == 2);
        // Returns the title view of the reply dialog so each caller can check its wording and
        // colour.
        return (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.custom_title_dialog);
    }

    @Test
    public void bookingALifeSetupShowsTheAnswerAndTakesTheSlotOffTheList() {
        PrenotazioneLifeSetup setup = lifeSetup();
        StickyListHeadersListView list = sticky(setup, R.id.listLifeSetup);
        // The spinner preselects Marco Bianchi, who has three free slots.
        assertEquals("Marco Bianchi", ((Spinner) setup.findViewById(R.id.spinner)).getSelectedItem());
        assertEquals(3, list.getCount());
        TextView answer = bookTheFirstSlot(list);
        // The reply names the coach, the date two days ahead and the time. The service's slot
        // LS-1003 now carries the member as its user.
        assertEquals("Setup prenotato con Marco Bianchi il " + day(2) + " alle 10:00", answer.getText().toString());
        assertEquals(Club.MEMBER, slot("LS-1003").get("user").getAsString());
    }

    @Test
    public void setupHistoryShowsDatesCoachesAndWhatIsDone() {
        // Gives LS-1003 to the member before the screen loads, so the history lists it beside the
        // past setups.
        slot("LS-1003").addProperty("user", Club.MEMBER);
        PrenotazioneLifeSetup setup = Robolectric.buildActivity(PrenotazioneLifeSetup.class).setup().get();
        setup.findViewById(R.id.buttonStoricoSetup).performClick();
        StickyListHeadersListView list = sticky(open(setup, StoricoSetupActivity.class), R.id.listViewStoricoSetup);
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ImageView done = (ImageView) row(list, i).findViewById(R.id.imageViewEffettuato);
            // Each row is reduced to "label, value, done" or "label, value, to do", depending on
            // whether its icon was created from the accept drawable.
            seen.append(text(row(list, i), R.id.textViewListLabel)).append(", ").append(text(row(list, i), R.id.textViewListValue))
                    .append(shadowOf(done.getDrawable()).getCreatedFromResId() == R.drawable.ic_action_accept ? ", done\n" : ", to do\n");
        }
        // Setups from 120 and 30 days ago are done, and the one two days ahead is to do, listed
        // oldest first.
        assertEquals("Data - " + day(-120) + " 09:00, Life coach - Marco Bianchi, done\n"
                + "Data - " + day(-30) + " 18:00, Life coach - Sara Conti, done\n"
                + "Data - " + day(2) + " 10:00, Life coach - Marco Bianchi, to do\n", seen.toString());
    }

    @Test
    public void aSlotTakenMeanwhileIsRefusedInRedAndLeavesTheList() {
        StickyListHeadersListView list = sticky(lifeSetup(), R.id.listLifeSetup);
        // The slot is taken by another user after the list has loaded, so the app still offers it
        // when the member books.
        slot("LS-1003").addProperty("user", "giulia.verdi");
        TextView answer = bookTheFirstSlot(list);
        // The reply is the not-available notice in red, and the slot still leaves the list.
        assertEquals("Questo setup non è più disponibile", answer.getText().toString());
        assertEquals(Color.RED, answer.getCurrentTextColor());
    }

    @Test
    public void aTrainerWithoutFreeSlotsLeavesNothingToBook() {
        // Taking LS-1006 leaves the trainer at spinner position 1 with no free slot.
        slot("LS-1006").addProperty("user", "giulia.verdi");
        PrenotazioneLifeSetup setup = lifeSetup();
        StickyListHeadersListView list = sticky(setup, R.id.listLifeSetup);
        Spinner trainers = (Spinner) setup.findViewById(R.id.spinner);
        trainers.setSelection(1);
        // That trainer gets the empty-setup notice and an empty list.
        assertEquals(setup.getString(R.string.elenco_tonic_setup_vuoto), banner(setup));
        assertEquals(0, list.getCount());

        trainers.setSelection(0);
        // Idles the looper so the selection callback and the reload run before the rows are
        // counted.
        ShadowLooper.idleMainLooper();
        assertEquals(3, list.getCount());
        // With slots shown again, the notice header is gone from the layout.
        assertNull(setup.findViewById(R.id.textViewNotificationHeader));
    }

    @Test
    public void emptyListsShowTheirNotices() {
        // Empties the member's top-up array and the whole setup array before any screen loads, so
        // each screen shows its own empty notice.
        Club.user(Club.MEMBER).add("ricariche", new JsonArray());
        Club.db().add("setup", new JsonArray());
        StoricoRicaricheActivity ricariche = Robolectric.buildActivity(StoricoRicaricheActivity.class).setup().get();
        assertEquals(ricariche.getString(R.string.storico_ricariche_vuoto), banner(ricariche));
        // With no top-ups, the history also hides the credit total.
        assertEquals(View.GONE, ricariche.findViewById(R.id.linearLayoutCreditoRicariche).getVisibility());
        StoricoSetupActivity storico = Robolectric.buildActivity(StoricoSetupActivity.class).setup().get();
        assertEquals(storico.getString(R.string.storico_setup_vuoto), banner(storico));
        PrenotazioneLifeSetup setup = Robolectric.buildActivity(PrenotazioneLifeSetup.class).setup().get();
        // With the setup array empty, the booking screen reports that there are no trainers rather
        // than no slots.
        assertEquals(setup.getString(R.string.elenco_istruttori_vuoto), banner(setup));
    }

    @Test
    public void withoutConnectionEachScreenSaysSo() {
        // Sends every request to port 1 on localhost so the screens cannot reach the service.
        // Club.start runs in finally, even when an assertion fails.
        Constants.DOMAINOPENCIAO = "https://localhost:1/ws/";
        try {
            for (Class<? extends Activity> c : Arrays.asList(RicaricheActivity.class, StoricoRicaricheActivity.class, StoricoSetupActivity.class)) {
                Activity a = Robolectric.buildActivity(c).setup().get();
                // The class name is the assertion message, so a failure shows which screen did not
                // report the error.
                assertEquals(c.getSimpleName(), a.getString(R.string.conneccionError), banner(a));
            }
            Robolectric.buildActivity(PrenotazioneLifeSetup.class).setup();
            // The booking screen reports the failure as a toast instead of a header, so the latest
            // toast text is compared with the application's string.
            Club.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.conneccionError), ShadowToast.getTextOfLatestToast());
        } finally {
            Club.start();
        }
    }

    @Test
    public void anExpiredSessionLogsOutToLogin() {
        SharedPreferences login = RuntimeEnvironment.getApplication().getSharedPreferences("login", 0);
        // Four screens are each opened with the token "scaduto" and must start LoginActivity and
        // clear the stored user.
        for (Class<? extends Activity> c : Arrays.asList(RicaricheActivity.class, StoricoRicaricheActivity.class, PrenotazioneLifeSetup.class, StoricoSetupActivity.class)) {
            // The preferences are written again on every pass because the previous screen cleared
            // them.
            login.edit().putString("user", Club.MEMBER).putString("token", "scaduto").commit();
            Activity a = Robolectric.buildActivity(c).setup().get();
            // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
            // still finds it.
            Club.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
            assertEquals(c.getSimpleName(), LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertEquals("", login.getString("user", ""));
        }
    }
}
