/*
 * Tests EventsActivity through Robolectric against a local event server that receives every HTTPS
 * request. Each test seeds reminders for a fresh user through the same server interface the app
 * uses, opens the activity and lays out the RecyclerView so that rows exist. It then checks the
 * rows, the empty state, the add button, the filter menu, the delete flow, offline retry, the
 * calendar intent and back navigation. The server and its proxy settings are static and are shared
 * with AddReminderActivityTest.
 */
package com.selvivik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.selvivik.R;
import com.selvivik.utils.RequestMethod;
import com.selvivik.utils.RestClient;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

import stubs.EventServer;

@RunWith(RobolectricTestRunner.class)
public class EventsActivityTest {

    /**
     * One server serves the whole class; it starts before the first test and stops after the last.
     */
    static EventServer server;
    /**
     * Counts tests so each gets its own user id, such as user1 or user2, and reminders seeded in
     * one test never appear in another while the server stays up.
     */
    static int users;
    Application app;
    String user;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new EventServer(0);
        // System properties are process-wide, so every HttpsURLConnection in the JVM, the app's
        // own included, goes through the local server; the socket factory lets TLS handshakes with
        // it succeed.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
        HttpsURLConnection.setDefaultSSLSocketFactory(server.tls().getSocketFactory());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // AsyncTask work runs at once on the calling thread, but results the app posts to the main
        // thread still need ShadowLooper.idleMainLooper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        user = "user" + (++users);
    }

    /**
     * Talks to the server directly through RestClient and bypasses the UI; it both seeds data and
     * reads back what the app changed.
     */
    static String call(String query) throws Exception {
        RestClient client = new RestClient("https://www.app-server.example/extra/event.php?" + query);
        client.Execute(RequestMethod.GET);
        return client.getResponse();
    }

    void signIn() {
        // The activity reads the signed-in user from this preference file and key, so tests that
        // skip this step run signed out.
        app.getSharedPreferences("UserCookie", Context.MODE_PRIVATE).edit().putString("UserID", user).commit();
    }

    /**
     * Values go into the query unencoded, so callers pass them already URL-encoded, e.g.
     * "Pay%20rent".
     */
    void addReminder(String id, String name, String type) throws Exception {
        call("user_id=" + user + "&for=add&category=ToDo&name=" + name + "&date1=20-12-2030&time1=9:30&type=" + type
                + "&eventuid=" + id);
    }

    EventsActivity open(boolean calendarGranted) {
        if (calendarGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        }
        EventsActivity activity = Robolectric.setupActivity(EventsActivity.class);
        // Runs main-thread work queued during setup, such as handing the loaded list to the
        // adapter.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static RecyclerView list(EventsActivity activity) {
        RecyclerView recycler = activity.findViewById(R.id.eventRecycle);
        // Without measure and layout the RecyclerView creates no child views and getChildAt
        // returns null; the 5000-pixel height leaves room for every row the tests add.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 5000);
        return recycler;
    }

    static String rowName(RecyclerView recycler, int position) {
        // A child index equals the adapter position only because layout starts at the top with no
        // scrolling.
        return ((TextView) recycler.getChildAt(position).findViewById(R.id.nameTxt)).getText().toString();
    }

    @Test
    public void listsTheSignedInUsersReminders() throws Exception {
        signIn();
        addReminder("7", "Pay%20rent", "repeats%20monthly");
        EventsActivity activity = open(true);

        RecyclerView recycler = list(activity);
        assertEquals(1, recycler.getAdapter().getItemCount());
        View row = recycler.getChildAt(0);
        assertEquals("Pay rent", rowName(recycler, 0));
        assertEquals("ToDo", ((TextView) row.findViewById(R.id.categoryTxt)).getText().toString());
        assertEquals("20-12-2030", ((TextView) row.findViewById(R.id.dateTxt)).getText().toString());
        assertEquals("9:30", ((TextView) row.findViewById(R.id.timeTxt)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.daysTxt)).getText().toString().endsWith(" days"));
        assertEquals("repeats monthly", ((TextView) row.findViewById(R.id.typeTxt)).getText().toString());
        int color = ((ColorDrawable) row.findViewById(R.id.rowLinear).getBackground()).getColor();
        // Drops the alpha byte and formats six upper-case hex digits to match the randomColors
        // entries, so 0xFF3F51B5 becomes "#3F51B5".
        String hex = String.format("#%06X", color & 0xFFFFFF);
        assertTrue(Arrays.asList(app.getResources().getStringArray(R.array.randomColors)).contains(hex));
        // With rows present, the empty-state layout is hidden and the add button is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.lyt_not_found).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.PlusFab).getVisibility());
    }

    @Test
    public void signedOutShowsNotFoundWithoutAddButton() {
        EventsActivity activity = open(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyt_not_found).getVisibility());
        // When signed out, the add button is hidden as well as the list.
        assertEquals(View.GONE, activity.findViewById(R.id.PlusFab).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.eventRecycle).getVisibility());
    }

    @Test
    public void noRemindersShowsNotFound() {
        signIn();
        EventsActivity activity = open(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyt_not_found).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.eventRecycle).getVisibility());
    }

    @Test
    public void offlineShowsRetryDialogThatLoadsOnceOnline() throws Exception {
        signIn();
        addReminder("3", "Gym", "repeats%20daily");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes Global.isNetworkAvailable false, so opening the activity
        // shows the retry dialog instead of loading.
        shadowOf(cm).setActiveNetworkInfo(null);
        EventsActivity activity = open(true);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // While still offline, retry only shows a toast and the dialog stays up.
        dialog.findViewById(R.id.btnRetryinternet).performClick();
        assertEquals(app.getString(R.string.nonetwork), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Once online, retry loads the list and dismisses the dialog.
        dialog.findViewById(R.id.btnRetryinternet).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals("Gym", rowName(list(activity), 0));
    }

    @Test
    public void filterMenuNarrowsTheList() throws Exception {
        signIn();
        addReminder("1", "Once", "does%20not%20repeat");
        addReminder("2", "Daily", "repeats%20daily");
        addReminder("3", "Weekly", "repeats%20weekly");
        EventsActivity activity = open(true);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        RecyclerView recycler = list(activity);

        // Choosing two repeat filters shows the rows that match either one, Daily before Weekly.
        activity.onOptionsItemSelected(menu.findItem(R.id.dailyRepeat));
        activity.onOptionsItemSelected(menu.findItem(R.id.weeklyRepeat));
        // Lays the list out again so its child views match the filtered adapter.
        recycler = list(activity);
        assertEquals(2, recycler.getAdapter().getItemCount());
        assertEquals("Daily", rowName(recycler, 0));
        assertEquals("Weekly", rowName(recycler, 1));

        // Choosing all clears the other filters and restores the full list.
        activity.onOptionsItemSelected(menu.findItem(R.id.all));
        assertTrue(menu.findItem(R.id.all).isChecked());
        assertFalse(menu.findItem(R.id.dailyRepeat).isChecked());
        assertEquals(3, recycler.getAdapter().getItemCount());

        // Choosing all a second time and then a single filter narrows the list to that filter
        // alone.
        activity.onOptionsItemSelected(menu.findItem(R.id.all));
        activity.onOptionsItemSelected(menu.findItem(R.id.notRepeat));
        assertEquals(1, recycler.getAdapter().getItemCount());
        assertEquals("Once", rowName(list(activity), 0));

        addReminder("4", "Yearly", "repeats%20annually");
        // Refresh reloads from the server, so the count stays at the filtered value until the
        // posted result runs and then shows all four; a refresh therefore also drops the filter.
        activity.onOptionsItemSelected(menu.findItem(R.id.refresh));
        assertEquals(1, recycler.getAdapter().getItemCount());
        ShadowLooper.idleMainLooper();
        assertEquals(4, recycler.getAdapter().getItemCount());
    }

    @Test
    public void deleteAsksThenRemovesFromCalendarAndServer() throws Exception {
        signIn();
        addReminder("11", "Dentist", "does%20not%20repeat");
        addReminder("12", "Rent", "repeats%20monthly");
        EventsActivity activity = open(true);
        RecyclerView recycler = list(activity);

        recycler.getChildAt(0).findViewById(R.id.deleteIMG).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure, You want to Remove Reminder?",
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // Cancelling leaves both rows and deletes nothing from the calendar.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(ask.isShowing());
        assertEquals(2, recycler.getAdapter().getItemCount());
        assertTrue(shadowOf(activity.getContentResolver()).getDeletedUris().isEmpty());

        recycler.getChildAt(0).findViewById(R.id.deleteIMG).performClick();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The deleted calendar event is the one whose id the row came from, which is 11 for the
        // first row.
        assertEquals("content://com.android.calendar/events/11",
                shadowOf(activity.getContentResolver()).getDeletedUris().get(0).toString());
        assertEquals("Reminder removed successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, recycler.getAdapter().getItemCount());
        assertEquals("Rent", rowName(list(activity), 0));
        assertFalse(call("user_id=" + user).contains("Dentist"));
        // Choosing all afterwards still shows one row, so the delete also removed the reminder
        // from the full list that the filters draw on.
        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.all));
        assertEquals(1, recycler.getAdapter().getItemCount());
    }

    @Test
    public void deleteThatTheServerRefusesSaysNoConnection() throws Exception {
        signIn();
        addReminder("21", "Call", "does%20not%20repeat");
        EventsActivity activity = open(true);
        // Deletes the reminder on the server first, so the app's own delete is refused while the
        // row is still shown.
        call("user_id=" + user + "&id=21&for=delete");

        list(activity).getChildAt(0).findViewById(R.id.deleteIMG).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("No Connection!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(activity).getAdapter().getItemCount());

        shadowOf(activity).clickMenuItem(R.id.refresh);
        ShadowLooper.idleMainLooper();
        // A refresh then finds nothing and shows the empty state.
        assertEquals(0, list(activity).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyt_not_found).getVisibility());
    }

    @Test
    public void unreachableServerSaysNoConnection() {
        signIn();
        // Port 1 makes every connection fail; the finally block restores the real port because the
        // property is process-wide and later tests need the server.
        System.setProperty("https.proxyPort", "1");
        try {
            open(true);
        } finally {
            System.setProperty("https.proxyPort", String.valueOf(server.port()));
        }
        assertEquals("No Connection!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exploreOpensTheCalendarAtNow() {
        EventsActivity activity = open(true);
        long before = System.currentTimeMillis();
        activity.findViewById(R.id.explorBtn).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getData().toString().startsWith("content://com.android.calendar/time/"));
        // The calendar link ends in a time in milliseconds that is no earlier than the time read
        // just before the click.
        assertTrue(Long.parseLong(intent.getData().getLastPathSegment()) >= before);

        // From here on, starting an activity that nothing resolves fails, so the button falls back
        // to a toast.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.explorBtn).performClick();
        assertEquals("No calendar app found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addButtonOpensAddReminder() {
        signIn();
        EventsActivity activity = open(true);
        activity.findViewById(R.id.PlusFab).performClick();
        assertEquals(AddReminderActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backFromNotificationGoesHomeElseCloses() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        // With the TYPE extra set to "FCM", back starts MainActivity before the activity finishes.
        ActivityController<EventsActivity> fromFcm = Robolectric.buildActivity(EventsActivity.class,
                new Intent(app, EventsActivity.class).putExtra("TYPE", "FCM")).setup();
        fromFcm.get().onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(fromFcm.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fromFcm.get().isFinishing());

        EventsActivity plain = open(true);
        shadowOf(plain).clickMenuItem(android.R.id.home);
        // When the activity was opened normally, up only finishes it and starts nothing.
        assertNull(shadowOf(plain).getNextStartedActivity());
        assertTrue(plain.isFinishing());
    }

    @Test
    public void deniedCalendarPermissionBlocksDelete() throws Exception {
        signIn();
        addReminder("31", "Meeting", "does%20not%20repeat");
        EventsActivity activity = open(false);
        assertEquals(Manifest.permission.WRITE_CALENDAR, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Feeds the denial back as the permission result under request code 177.
        activity.onRequestPermissionsResult(177, new String[]{Manifest.permission.WRITE_CALENDAR},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Calendar Permission Denied!", ShadowToast.getTextOfLatestToast());

        // With the permission denied, tapping delete only shows a toast and removes no calendar
        // row.
        list(activity).getChildAt(0).findViewById(R.id.deleteIMG).performClick();
        assertEquals("Calendar Permission Not granted!", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(activity.getContentResolver()).getDeletedUris().isEmpty());
    }
}
