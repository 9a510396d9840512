/*
 * Drives AddReminderActivity through Robolectric against the local event server that
 * EventsActivityTest shares. Each test fills the form through the real views and picker dialogs,
 * then checks the toasts, the calendar rows inserted through the content resolver and what the
 * server lists for the user. The cases cover a full add, the order of validation messages,
 * calendar permission denial, offline retry, a refused add and the up button.
 */
package com.selvivik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.CalendarContract;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvivik.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddReminderActivityTest {

    Application app;

    /**
     * Reuses EventsActivityTest's server setup, so both classes share its proxy settings and its
     * call helper.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        EventsActivityTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        EventsActivityTest.stopServer();
    }

    @Before
    public void setUp() {
        // Runs AsyncTask background work synchronously on the calling thread, which leaves only
        // the results posted to the main looper for ShadowLooper to run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
    }

    AddReminderActivity open(String user, boolean calendarGranted) {
        // The user id is stored before the activity is created so that it is in place during
        // setup; each test uses its own id to keep its server data apart.
        app.getSharedPreferences("UserCookie", Context.MODE_PRIVATE).edit().putString("UserID", user).commit();
        if (calendarGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        }
        return Robolectric.setupActivity(AddReminderActivity.class);
    }

    static String toastAfterAdd(AddReminderActivity activity) {
        activity.findViewById(R.id.btnAddReminder).performClick();
        // Runs the posted results, so the toast read next is the one the add produced.
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    static void pickDate(AddReminderActivity activity) {
        activity.findViewById(R.id.tvDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 11 with day 20 shows as 20-12-2030.
        date.updateDate(2030, 11, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void pickTime(AddReminderActivity activity) {
        activity.findViewById(R.id.tvTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The time is expected to show as "9:30", with no leading zero on the hour.
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void fill(AddReminderActivity activity) {
        ((EditText) activity.findViewById(R.id.edtTitle)).setText("Pay rent");
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
        pickDate(activity);
        pickTime(activity);
    }

    @Test
    public void addPutsTheReminderInTheCalendarAndOnTheServer() throws Exception {
        AddReminderActivity activity = open("adder", true);
        activity.findViewById(R.id.billLinear).performClick();
        assertEquals(app.getColor(R.color.white), ((TextView) activity.findViewById(R.id.billTxt)).getCurrentTextColor());
        assertEquals(app.getColor(R.color.divider), ((TextView) activity.findViewById(R.id.todoTxt)).getCurrentTextColor());
        fill(activity);
        assertEquals("20-12-2030", ((TextView) activity.findViewById(R.id.tvDate)).getText().toString());
        assertEquals("9:30", ((TextView) activity.findViewById(R.id.tvTime)).getText().toString());

        assertEquals("Reminder added successfully", toastAfterAdd(activity));
        assertTrue(activity.isFinishing());

        List<ShadowContentResolver.InsertStatement> inserts =
                shadowOf(app.getContentResolver()).getInsertStatements();
        ContentValues event = inserts.get(0).getContentValues();
        assertEquals("content://com.android.calendar/events", inserts.get(0).getUri().toString());
        // The event title is the category, then " - ", then the entered title.
        assertEquals("Bills - Pay rent", event.getAsString(CalendarContract.Events.TITLE));
        // Parsed in the default time zone; the inserted start is expected to be one second (1000
        // ms) later than this.
        long start = new SimpleDateFormat("dd-MM-yyyy HH:mm").parse("20-12-2030 09:30").getTime();
        assertEquals(start + 1000, (long) event.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals("FREQ=DAILY", event.getAsString(CalendarContract.Events.RRULE));
        // The second insert is a 15-minute reminder tied to the event's row id.
        ContentValues reminder = inserts.get(1).getContentValues();
        assertEquals("content://com.android.calendar/reminders", inserts.get(1).getUri().toString());
        assertEquals(15, (int) reminder.getAsInteger(CalendarContract.Reminders.MINUTES));
        long eventId = reminder.getAsLong(CalendarContract.Reminders.EVENT_ID);

        // The calendar event id also serves as the reminder's id on the server, and the server's
        // type text matches the spinner choice.
        String listed = EventsActivityTest.call("user_id=adder");
        assertTrue(listed, listed.contains("\"id\":\"" + eventId + "\",\"category\":\"Bills\",\"name\":\"Pay rent\","
                + "\"date\":\"20-12-2030\",\"time\":\"9:30\""));
        assertTrue(listed, listed.contains("\"type\":\"repeats daily\""));
    }

    @Test
    public void checksComeInOrderBeforeAnythingIsSaved() {
        AddReminderActivity activity = open("checker", false);
        // A permission request was made on create because WRITE_CALENDAR was not granted.
        assertEquals(Manifest.permission.WRITE_CALENDAR, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Each add attempt reports the first missing item in turn: title, type, date, time, then
        // permission.
        assertEquals("Enter Title", toastAfterAdd(activity));
        ((EditText) activity.findViewById(R.id.edtTitle)).setText("Pay rent");
        assertEquals("Select notification type", toastAfterAdd(activity));
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
        assertEquals("Select Date", toastAfterAdd(activity));
        pickDate(activity);
        assertEquals("Select Time", toastAfterAdd(activity));
        pickTime(activity);
        // Feeds a denial back as the activity's permission result.
        activity.onRequestPermissionsResult(175, new String[]{Manifest.permission.WRITE_CALENDAR},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Calendar Permission Denied!", ShadowToast.getTextOfLatestToast());
        assertEquals("Calendar Permission Not granted!", toastAfterAdd(activity));
        // After a failed check no calendar rows are written and the activity stays open.
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void offlineRetryAddsOnceOnline() throws Exception {
        AddReminderActivity activity = open("retrier", true);
        fill(activity);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes Global.isNetworkAvailable false, so the add shows the retry
        // dialog instead of saving.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btnAddReminder).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Retrying while still offline only toasts the no-network text and writes nothing.
        dialog.findViewById(R.id.btnRetryinternet).performClick();
        assertEquals(app.getString(R.string.nonetwork), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Once online, the same dialog's retry button runs the full add.
        dialog.findViewById(R.id.btnRetryinternet).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Reminder added successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("FREQ=DAILY", shadowOf(app.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(CalendarContract.Events.RRULE));
        assertTrue(EventsActivityTest.call("user_id=retrier").contains("Pay rent"));
    }

    @Test
    public void serverRefusalSaysNoConnectionAndStays() {
        AddReminderActivity activity = open("", true);
        fill(activity);
        // A refused add is expected to show the no-connection toast and leave the activity open.
        assertEquals("No Connection!", toastAfterAdd(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void upCloses() {
        AddReminderActivity activity = open("", true);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
