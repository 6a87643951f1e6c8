/*
 * Robolectric tests that drive the booking screens end to end against the service behind Club.
 * They cover browsing and filtering bookable classes, booking with credit or a ticket pack, the
 * service's refusals, online classes, the member's own bookings and their QR page, and expired
 * sessions. Each test builds activities from intents captured from the previous screen and waits
 * with Club.waitFor for asynchronous loads. It then checks both the UI and the service's JSON data
 * through Club.db() and Club.user().
 */
package com.zalveria.mytonic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.zalveria.mytonic.classes.CorsiPrenotabiliDataClass;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall h1280dp screen lets every list row be laid out as a child, which list(), column() and
 * click() rely on because they read child views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class BookingsTest {

    /**
     * Runs before each test, so every activity starts from a signed-in member.
     */
    @Before
    public void signIn() {
        Club.signIn();
    }

    @Test
    public void browseTheClubsClassesByDateAndFilterThem() {
        // Follows the real navigation: the intent started by the button feeds
        // PrenotazioneActivity, and that screen's first menu row opens CorsiPrenotaActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonPrenota).performClick();
        PrenotazioneActivity menu = Robolectric.buildActivity(PrenotazioneActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        click(list(menu, R.id.listViewPrenotazioniType), 0);
        CorsiPrenotaActivity corsi = Robolectric.buildActivity(CorsiPrenotaActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();

        ListView list = list(corsi, R.id.list);
        assertEquals(Arrays.asList("Pilates", "Spinning", "Functional training", "Acquagym"), column(list, R.id.textViewListLabel));
        // The expected date headers are today plus 1, 2 and 4 days, formatted the same way as
        // header() builds them.
        assertEquals(Arrays.asList(header(corsi, 1), header(corsi, 2), header(corsi, 4)), column(list, R.id.textViewListHeaderPren));
        ((TabHost) corsi.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Tab 1 shows its own list, listPink, with separate rows.
        assertEquals(Arrays.asList("Pilates Pink"), column(list(corsi, R.id.listPink), R.id.textViewListLabel));

        ((TabHost) corsi.findViewById(android.R.id.tabhost)).setCurrentTab(0);
        // The filter is applied on tab 0. day(1) is tomorrow in dd/MM/yyyy, and choose() needs it
        // to match a spinner entry exactly.
        AlertDialog dialog = filter(corsi);
        choose(dialog, R.id.spinnerData, day(1));
        choose(dialog, R.id.spinnerIstruttore, "Luca Ferri");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Two children are expected, one header plus the single matching row, which is why the
        // item is read at position 1.
        Club.waitFor(() -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("Spinning"), column(list, R.id.textViewListLabel));
        assertEquals("Spinning", ((CorsiPrenotabiliDataClass) list.getItemAtPosition(1)).getAttivita());
    }

    @Test
    public void aFilterThatMatchesNothingSaysSoAndCancelShowsAll() {
        CorsiPrenotaActivity corsi = corsi("", "club");
        ListView list = list(corsi, R.id.list);
        AlertDialog dialog = filter(corsi);
        ((AutoCompleteTextView) dialog.findViewById(R.id.autoCompleteTextView)).setText("Yoga, Pilates");
        // The free-text filter names two activities and nothing matches, so a toast appears and
        // only header views remain in the adapter.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Club.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(corsi.getString(R.string.filter_no_data), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount());

        filter(corsi).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button clears the filter, and the list returns to five child rows.
        Club.waitFor(() -> list.getChildCount() == 5);

        ((TabHost) corsi.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // On tab 2 the filter menu item only shows a toast.
        shadowOf(corsi).clickMenuItem(R.id.filter);
        assertEquals(corsi.getString(R.string.fiter_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookWithCreditShowsTheCodeAndTheBalanceFalls() {
        ActivityController<CorsiPrenotaActivity> controller = Robolectric.buildActivity(CorsiPrenotaActivity.class,
                new Intent().putExtra("position", "").putExtra("filtro", "club")).setup();
        CorsiPrenotaActivity corsi = controller.get();
        // The member starts with 25 stars; credit() reads the balance once the credit bar is
        // visible.
        assertEquals("25 stelle", credit(corsi));
        assertEquals("Credito residuo", text(corsi, R.id.textViewCreditoLbl));

        // Position 1 is the first class row, with position 0 being its date header.
        PrenotaDetailActivity detail = open(intentOf(list(corsi, R.id.list), 1));
        String message = book(detail);
        // The confirmation states the price before anything is booked.
        assertTrue(message, message.contains("Costo: 3 stelle"));

        // The service's data is checked directly: the new booking is the last entry, for activity
        // 9001 with modo 0 (credit), and the stars fall from 25 - 3 to 22.
        JsonObject booking = last(Club.db().getAsJsonArray("prenotazioni"));
        assertEquals("9001", booking.get("attivita").getAsString());
        assertEquals("0", booking.get("modo").getAsString());
        assertEquals(22, Club.user(Club.MEMBER).get("stelle").getAsInt());
        // The title of the result dialog starts with the success text, followed by the booking id
        // read back from the data.
        assertTrue(result(detail).startsWith(detail.getString(R.string.dialog_result_succ_content) + "Prenotazione " + booking.get("id").getAsString()));

        // Pausing and resuming must refresh the shown balance to 22 in the same activity, and a
        // fresh RicaricheActivity must show the same value.
        controller.pause().resume();
        Club.waitFor(() -> text(corsi, R.id.textViewCredito).equals("22 stelle"));
        assertEquals("22 stelle", credit(Robolectric.buildActivity(RicaricheActivity.class).setup().get()));
    }

    @Test
    public void bookWithATicketUsesOneEntryOfThePack() {
        // Choosing the ticket radio enables the pack spinner. Selection 1 picks a pack, and
        // idleMainLooper delivers the selection callback that Spinner posts.
        PrenotaDetailActivity detail = detail("club", 1);
        detail.findViewById(R.id.radioButtonTiket).performClick();
        Spinner tickets = (Spinner) detail.findViewById(R.id.spinnerTiket);
        assertTrue(tickets.isEnabled());
        tickets.setSelection(1);
        ShadowLooper.idleMainLooper();
        // With a ticket, the confirmation is the generic text rather than a price.
        assertEquals(detail.getString(R.string.dialogPrenDettContent), book(detail));
        result(detail);

        JsonObject booking = last(Club.db().getAsJsonArray("prenotazioni"));
        assertEquals("9001", booking.get("attivita").getAsString());
        // modo 3 marks a ticket booking: the first pack is left with 6 entries, and the 25 stars
        // stay untouched.
        assertEquals("3", booking.get("modo").getAsString());
        assertEquals(6, Club.user(Club.MEMBER).getAsJsonArray("carnet").get(0).getAsJsonObject().get("ingressi").getAsInt());
        assertEquals(25, Club.user(Club.MEMBER).get("stelle").getAsInt());
    }

    @Test
    public void ticketThenCreditThenTicketAgainPaysWithTheTicket() {
        PrenotaDetailActivity detail = detail("club", 1);
        detail.findViewById(R.id.radioButtonTiket).performClick();
        ((Spinner) detail.findViewById(R.id.spinnerTiket)).setSelection(1);
        ShadowLooper.idleMainLooper();
        // Switching to credit and back must keep the earlier pack choice, so the booking is still
        // paid with modo 3.
        detail.findViewById(R.id.radioButtonCredito).performClick();
        detail.findViewById(R.id.radioButtonTiket).performClick();
        book(detail);
        result(detail);
        assertEquals("3", last(Club.db().getAsJsonArray("prenotazioni")).get("modo").getAsString());
    }

    @Test
    public void theUpButtonOpensTheBookingsMenu() {
        CorsiPrenotaActivity corsi = corsi("", "club");
        // android.R.id.home is the up button, and it must start PrenotazioneActivity.
        shadowOf(corsi).clickMenuItem(android.R.id.home);
        assertEquals(PrenotazioneActivity.class.getName(), shadowOf(corsi).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theServicesRefusalsAreShown() {
        // Row 3 is a class the member already booked, so Prenota is hidden and the error text
        // shows instead.
        PrenotaDetailActivity booked = detail("club", 3);
        assertEquals(View.GONE, booked.findViewById(R.id.buttonPrenota).getVisibility());
        assertEquals("Sei già prenotato a questa attività", text(booked, R.id.textErrorPre));

        PrenotaDetailActivity full = detail("club", 2);
        // Another user's booking is added only after the detail has loaded, so the refusal comes
        // from the service at booking time rather than when the screen opens.
        Club.db().getAsJsonArray("prenotazioni").add(booking("B-000090", "giulia.verdi", "9002"));
        book(full);
        // A full class ends in a dialog whose only positive action is the close label.
        assertEquals("Posti esauriti", result(full));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(full.getString(R.string.prenotati_dialog_chiudi), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // Two stars are below the 3-star price, so the service refuses. The dialog then offers a
        // top-up that opens RicaricheActivity, and neither the stars nor the three bookings
        // change.
        Club.user(Club.MEMBER).addProperty("stelle", 2);
        PrenotaDetailActivity poor = detail("club", 1);
        book(poor);
        assertTrue(result(poor).startsWith("Credito insufficiente"));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(full.getString(R.string.button_ricarica), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(RicaricheActivity.class.getName(), shadowOf(poor).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, Club.user(Club.MEMBER).get("stelle").getAsInt());
        assertEquals(3, Club.db().getAsJsonArray("prenotazioni").size());
    }

    @Test
    public void joinAnOnlineClassFromItsDetailAndFromTheBooking() {
        // Online classes come from filtro web; Partecipa opens the class link with ACTION_VIEW.
        PrenotaDetailActivity detail = detail("web", 1);
        detail.findViewById(R.id.buttonPartecipa).performClick();
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://meet.example.org/yoga-9004", view.getDataString());

        // The same link opens from the booking dialog in the member's own list, and the dialog
        // closes afterwards.
        CorsiPrenotaActivity corsi = corsi("prenotati", "");
        ListView list = list(corsi, R.id.listPrenotati);
        click(list, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.imageButtonPartecipa).performClick();
        view = shadowOf(corsi).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://meet.example.org/yoga-9004", view.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void myBookingsByDateAndTimeAndABookingsQrCode() throws Exception {
        // Adding a 9002 booking for the member makes three rows, ordered by date and then time;
        // the added one, tomorrow at 07:15, comes first.
        Club.db().getAsJsonArray("prenotazioni").add(booking("B-000100", Club.MEMBER, "9002"));
        CorsiPrenotaActivity corsi = corsi("prenotati", "");
        ListView list = list(corsi, R.id.listPrenotati);
        assertEquals(Arrays.asList("Spinning", "Functional training", "Yoga"), column(list, R.id.textViewListLabel));
        assertEquals(Arrays.asList("07:15", "19:00", "12:30"), column(list, R.id.textViewDate));

        click(list, 2);
        Club.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog text is the date and time, a newline, and then the booking id.
        assertEquals(day(2) + " 19:00\nID prenotazione: B-000101", ((TextView) dialog.findViewById(R.id.dialogText)).getText().toString());
        WebView qrCode = (WebView) dialog.findViewById(R.id.dialogWebVQrCode);
        String url = shadowOf(qrCode).getLastLoadedUrl();
        // The QR code is a page under the service's base URL, with the member and token in its
        // query.
        assertTrue(url, url.startsWith(Club.start().base + "qrcodeApp.php?user=mario.rossi&token="));
        boolean[] proceeded = {false};
        // The dialog's WebViewClient is handed an SSL_UNTRUSTED error, and the test checks that it
        // does not call proceed().
        shadowOf(qrCode).getWebViewClient().onReceivedSslError(qrCode, new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }
        }, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("localhost", "localhost", new Date(), new Date()), url));
        assertFalse("a bad certificate of the club's own page is refused", proceeded[0]);
        // The page itself is fetched and must contain the class name, an SVG image and the booking
        // id.
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("Functional training") && page.contains("<svg") && page.contains("B-000101"));
        }
    }

    @Test
    public void bookingsAddedAfterAnEmptyListOpenTheirOwnQrCode() {
        // Removing index 0 until the array is empty clears the same array in place.
        JsonArray all = Club.db().getAsJsonArray("prenotazioni");
        while (all.size() > 0) all.remove(0);
        CorsiPrenotaActivity corsi = corsi("prenotati", "");
        Club.waitFor(() -> corsi.findViewById(R.id.textViewNotificationHeader) != null);
        assertEquals(corsi.getString(R.string.corsi_preotati_message_header_empty), text(corsi, R.id.textViewNotificationHeader));

        // The booking is added after the empty list has shown; switching to tab 0 and back to tab
        // 2 reloads the list.
        all.add(booking("B-000100", Club.MEMBER, "9002"));
        TabHost tabs = (TabHost) corsi.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(0);
        tabs.setCurrentTab(2);
        ListView list = list(corsi, R.id.listPrenotati);
        Club.waitFor(() -> list.getChildCount() > list.getHeaderViewsCount());
        // The first row after the headers must open the dialog for the newly added booking.
        click(list, list.getHeaderViewsCount());
        Club.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(day(1) + " 07:15\nID prenotazione: B-000100",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogText)).getText().toString());
    }

    @Test
    public void aRefreshWithNoBookingsLeftEmptiesTheList() {
        CorsiPrenotaActivity corsi = corsi("prenotati", "");
        ListView list = list(corsi, R.id.listPrenotati);
        // Two booked classes are shown before the data is cleared.
        assertEquals(2, column(list, R.id.textViewListLabel).size());
        JsonArray all = Club.db().getAsJsonArray("prenotazioni");
        while (all.size() > 0) all.remove(0);
        TabHost tabs = (TabHost) corsi.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(0);
        tabs.setCurrentTab(2);
        Club.waitFor(() -> corsi.findViewById(R.id.textViewNotificationHeader) != null);
        // After the reload, the adapter holds only header views.
        assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount());
    }

    @Test
    public void anExpiredSessionLogsOut() {
        // Removing the member's token on the service side makes the screen open LoginActivity and
        // keep the credit bar hidden.
        Club.db().getAsJsonObject("tokens").remove(Club.TOKEN);
        CorsiPrenotaActivity corsi = corsi("", "club");
        Club.waitFor(() -> shadowOf(corsi).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(corsi).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, corsi.findViewById(R.id.linearLayoutCreditoRicariche).getVisibility());
    }

    @Test
    public void anExpiredSessionLogsOutOfTheClassDetail() {
        ListView list = list(corsi("", "club"), R.id.list);
        // The token is removed after the list has loaded, so it is the detail's own request that
        // fails; the logout also clears the stored token.
        Club.db().getAsJsonObject("tokens").remove(Club.TOKEN);
        PrenotaDetailActivity detail = Robolectric.buildActivity(PrenotaDetailActivity.class, intentOf(list, 1)).setup().get();
        Club.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertTrue(detail.getSharedPreferences("login", 0).getString("token", "").isEmpty());
    }

    /**
     * Builds CorsiPrenotaActivity directly, with the position and filtro extras set on its intent.
     */
    private static CorsiPrenotaActivity corsi(String position, String filtro) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CorsiPrenotaActivity.class)
                .putExtra("position", position).putExtra("filtro", filtro);
        return Robolectric.buildActivity(CorsiPrenotaActivity.class, intent).setup().get();
    }

    /**
     * Loads the class list for a filtro value and opens the detail of the given row.
     */
    private static PrenotaDetailActivity detail(String filtro, int row) {
        return open(intentOf(list(corsi("", filtro), R.id.list), row));
    }

    /** Opens a class's detail and waits for its payment modes, its error or its Partecipa. */
    private static PrenotaDetailActivity open(Intent intent) {
        PrenotaDetailActivity detail = Robolectric.buildActivity(PrenotaDetailActivity.class, intent).setup().get();
        Club.waitFor(() -> ((Spinner) detail.findViewById(R.id.spinnerTiket)).getAdapter() != null
                || detail.findViewById(R.id.textErrorPre).getVisibility() == View.VISIBLE
                || detail.findViewById(R.id.buttonPartecipa).getVisibility() == View.VISIBLE);
        return detail;
    }

    /**
     * Clicks a row and returns the intent that the click started, taken from the list's own
     * activity.
     */
    private static Intent intentOf(ListView list, int row) {
        click(list, row);
        return shadowOf((Activity) list.getContext()).getNextStartedActivity();
    }

    /** Taps Prenota and confirms; returns the confirmation's message. */
    private static String book(PrenotaDetailActivity detail) {
        detail.findViewById(R.id.buttonPrenota).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(confirm).getMessage().toString();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until a newer dialog replaces the confirmation, which means the service's answer
        // has arrived.
        Club.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        return message;
    }

    /**
     * Reads the custom title view of the latest dialog, where results are shown.
     */
    private static String result(PrenotaDetailActivity detail) {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.custom_title_dialog)).getText().toString();
    }

    private static AlertDialog filter(CorsiPrenotaActivity corsi) {
        shadowOf(corsi).clickMenuItem(R.id.filter);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @SuppressWarnings("unchecked")
    private static void choose(AlertDialog dialog, int id, String value) {
        Spinner spinner = (Spinner) dialog.findViewById(id);
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(value));
    }

    private static String credit(Activity activity) {
        // The credit bar becoming visible marks the balance as loaded.
        Club.waitFor(() -> activity.findViewById(R.id.linearLayoutCreditoRicariche).getVisibility() == View.VISIBLE);
        return text(activity, R.id.textViewCredito);
    }

    private static ListView list(Activity activity, int id) {
        View view = activity.findViewById(id);
        // StickyListHeadersListView wraps a plain ListView, and the inner list is used so that
        // child and adapter counts refer to the same rows.
        ListView list = view instanceof StickyListHeadersListView ? ((StickyListHeadersListView) view).getWrappedList() : (ListView) view;
        // Waits until every adapter item is a laid-out child, so positions can serve as child
        // indexes in click() and column().
        Club.waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
        return list;
    }

    /** The texts of a view in each row, skipping rows without it (headers). */
    private static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null && v.getVisibility() == View.VISIBLE) texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }

    private static void click(ListView list, int position) {
        // The position doubles as a child index, which works because list() waited for every row
        // to be laid out.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    /**
     * Every booking built here uses modo 0 and goes straight into the service's data.
     */
    private static JsonObject booking(String id, String user, String attivita) {
        JsonObject b = new JsonObject();
        b.addProperty("id", id);
        b.addProperty("user", user);
        b.addProperty("attivita", attivita);
        b.addProperty("modo", "0");
        return b;
    }

    private static JsonObject last(JsonArray array) {
        // Expects a non-empty array; callers use it only after a booking has been added.
        return array.get(array.size() - 1).getAsJsonObject();
    }

    /**
     * The date offset days from now, in dd/MM/yyyy; for example, offset 1 gives tomorrow.
     */
    private static String day(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("dd/MM/yyyy").format(cal.getTime());
    }

    private static String header(Activity activity, int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, offset);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the array index runs from 0 to
        // 6 with Sunday first.
        return day(offset) + " - " + activity.getResources().getStringArray(R.array.day_of_the_week)[cal.get(Calendar.DAY_OF_WEEK) - 1];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
