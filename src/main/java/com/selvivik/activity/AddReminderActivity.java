/*
 * Lets the user build a reminder from a title, one of four categories, a repeat type chosen in a
 * spinner, and a date and time picked in dialogs. On submit, each input is checked in turn. The
 * reminder is then written as an event with a 15-minute reminder into the device calendar. The
 * same details, plus the new event id, are then sent to the server in a background task. If the
 * server does not answer with code "0", the calendar event just created is deleted again. Calendar
 * write permission is checked or requested at creation, and a no-network dialog lets the user
 * retry the same save once the network is back.
 */
package com.selvivik.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.selvivik.R;
import com.selvivik.utils.Global;
import com.selvivik.utils.RequestMethod;
import com.selvivik.utils.RestClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * The activity also acts as the click listener for the four category rows, so their taps all
 * arrive in onClick(View).
 */
public class AddReminderActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Filled with the current date and time just before each picker opens, so each picker starts
     * on now rather than on the last choice.
     */
    private int mYear, mMonth, mDay;
    private int mHour, mMinute;
    Button btnAddReminder;
    Toolbar toolbar;
    ProgressDialog progressDialog;
    EditText edtTitle;
    /**
     * strDate and strTime stay empty until a picker sets them, and the add button checks for that.
     * strType is taken from the spinner only when a save actually starts.
     */
    String strTitle = "", strDate = "", strTime = "", strType = "";
    TextView tvDate, tvTime, todoTxt, birthTxt, anniTxt, billTxt;
    LinearLayout todoLinear, birthLinear, anniLinear, billLinear;

    Global global;
    private String userID = "";
    /**
     * Set from the row the calendar insert returns. It is read later by setReminder, both to send
     * to the server and to delete the event if the server call fails.
     */
    long eventID = 0;
    SharedPreferences mprefs;
    Boolean isRun = true;
    /**
     * Gates every calendar write. It is true from the start below Android M, where the permission
     * is granted at install, and otherwise reflects the latest grant result.
     */
    Boolean isPermission = false;

    Spinner spin;
    String selectedCategory = "";

    ArrayAdapter<String> adapterType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addreminder);

        // The user id read below comes from this preferences file and is sent with each reminder.
        // It falls back to an empty string when the key is missing.
        mprefs = getSharedPreferences("UserCookie", Context.MODE_PRIVATE);
        global = new Global(AddReminderActivity.this);

        spin = findViewById(R.id.spinner);

        edtTitle = findViewById(R.id.edtTitle);
        toolbar = findViewById(R.id.toolbar);
        btnAddReminder = findViewById(R.id.btnAddReminder);
        tvDate = findViewById(R.id.tvDate);
        tvTime = findViewById(R.id.tvTime);

        todoLinear = findViewById(R.id.todoLinear);
        birthLinear = findViewById(R.id.birthLinear);
        anniLinear = findViewById(R.id.anniLinear);
        billLinear = findViewById(R.id.billLinear);

        todoTxt = findViewById(R.id.todoTxt);
        birthTxt = findViewById(R.id.birthTxt);
        anniTxt = findViewById(R.id.anniTxt);
        billTxt = findViewById(R.id.billTxt);

        toolbar.setTitle("Add Reminder");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        userID = mprefs.getString("UserID", "");

        // From Android M on, WRITE_CALENDAR must be granted at runtime. The request code 175 here
        // is the one onRequestPermissionsResult matches on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int calendarPermission = ContextCompat.checkSelfPermission(AddReminderActivity.this, Manifest.permission.WRITE_CALENDAR);

            List<String> listPermissionsNeeded = new ArrayList<>();

            if (calendarPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_CALENDAR);
            } else {
                isPermission = true;
            }


            // A request is only made when something is missing. When the permission is already
            // held, isPermission was set above and no dialog appears.
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(AddReminderActivity.this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 175);
            }
        } else {
            isPermission = true;
        }

        // The last item ("Select") is hidden from the list and shown as a hint
        adapterType = new ArrayAdapter<String>(this, R.layout.spinner_item_size) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // True only for the hidden last item. This is reached when the spinner shows its
                // preselected value, which is then drawn as grey hint text instead of normal text.
                if (position == getCount()) {
                    ((TextView) view.findViewById(android.R.id.text1)).setText("");
                    ((TextView) view.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
                    ((TextView) view.findViewById(android.R.id.text1)).setHintTextColor(Color.parseColor("#999999"));
                }
                return view;
            }

            @Override
            public int getCount() {
                return super.getCount() - 1;
            }
        };

        adapterType.setDropDownViewResource(R.layout.selectedlistitem);

        adapterType.add("Does not repeat");
        adapterType.add("Repeats daily");
        adapterType.add("Repeats alternate day");
        adapterType.add("Repeats weekly");
        adapterType.add("Repeats monthly");
        adapterType.add("Repeats annually");
        // Must stay the last item added, since both the getCount override and the "Select" check
        // on submit rely on it.
        adapterType.add("Select");
        spin.setAdapter(adapterType);
        // Selects index getCount(), which is the hidden "Select" item. The user must pick a real
        // repeat type before saving.
        spin.setSelection(adapterType.getCount());


        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hides the soft keyboard left open by the title field, so it does not cover the
                // picker. Any failure here is only logged.
                try {
                    View vview = getCurrentFocus();
                    if (vview != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(vview.getWindowToken(), 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(AddReminderActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                Calendar mCal = Calendar.getInstance();
                                // monthOfYear is zero-based, as Calendar expects. For example,
                                // monthOfYear 2 and dayOfMonth 5 format as "05-03-" followed by
                                // the year.
                                mCal.set(year, monthOfYear, dayOfMonth);
                                // The dd-MM-yyyy form must match the pattern the save code parses
                                // with, and it is also the form sent to the server as date1.
                                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                                strDate = dateFormat.format(mCal.getTime());
                                tvDate.setText(strDate);
                            }
                        }, mYear, mMonth, mDay);

                datePickerDialog.setCancelable(false);
                datePickerDialog.show();
            }
        });

        tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    View vview = getCurrentFocus();
                    if (vview != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(vview.getWindowToken(), 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final Calendar c = Calendar.getInstance();
                mHour = c.get(Calendar.HOUR_OF_DAY);
                mMinute = c.get(Calendar.MINUTE);

                TimePickerDialog dialog = new TimePickerDialog(AddReminderActivity.this, new TimePickerDialog.OnTimeSetListener() {


                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                        Calendar mCal = Calendar.getInstance();
                        mCal.set(Calendar.HOUR_OF_DAY, selectedHour);
                        mCal.set(Calendar.MINUTE, selectedMinute);

                        // Hour and minute are joined without zero padding, so 9 and 5 give "9:5".
                        // SimpleDateFormat still parses that with HH:mm, because it accepts fewer
                        // digits when parsing. selectedHour is 0 to 23 even though the dialog
                        // shows a 12-hour clock.
                        strTime = selectedHour + ":" + selectedMinute;
                        tvTime.setText(strTime);

                    }
                }, mHour, mMinute, false);
                dialog.show();
            }
        });


        btnAddReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                strTitle = edtTitle.getText().toString().trim();

                try {
                    View vview = getCurrentFocus();
                    if (vview != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(vview.getWindowToken(), 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Checks run in a fixed order, each showing one toast and stopping there: title,
                // repeat type, date, time, network, then permission.
                if (!strTitle.isEmpty() && !strTitle.equalsIgnoreCase("")) {
                    if (spin.getSelectedItem().toString().equalsIgnoreCase("Select")) {
                        Toast.makeText(AddReminderActivity.this, "Select notification type", Toast.LENGTH_SHORT).show();
                    } else if (strDate.trim().length() == 0) {
                        Toast.makeText(AddReminderActivity.this, "Select Date", Toast.LENGTH_SHORT).show();
                    } else if (strTime.trim().length() == 0) {
                        Toast.makeText(AddReminderActivity.this, "Select Time", Toast.LENGTH_SHORT).show();
                    } else {
                        if (global.isNetworkAvailable()) {

                            if (isPermission) {
                                // Lowercasing does not affect the matches below, since they
                                // compare ignoring case. It does decide the exact text sent to the
                                // server as type.
                                strType = spin.getSelectedItem().toString().toLowerCase().trim();

                                try {
                                    SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                                    Date date = null;
                                    try {
                                        // If parsing fails, date stays null. The getTime call
                                        // below then throws, the outer catch shows the error
                                        // toast, and nothing is written to the calendar.
                                        date = formatter.parse(strDate + " " + strTime);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    ContentValues values = new ContentValues();
                                    values.put(CalendarContract.Events.CALENDAR_ID, 1);
                                    // The title gets the category as a prefix, such as "Bills -
                                    // Electricity" for the Bills row and that title.
                                    values.put(CalendarContract.Events.TITLE, selectedCategory + " - " + strTitle);
                                    values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                                    // The event starts one second after the chosen time and ends
                                    // one minute after it. For a chosen time of 10:00:00, DTSTART
                                    // is 10:00:01 and DTEND is 10:01:00, in epoch milliseconds.
                                    values.put(CalendarContract.Events.DTSTART, date.getTime() + 1000);
                                    values.put(CalendarContract.Events.DTEND, date.getTime() + 60000);
                                    values.put(CalendarContract.Events.ALL_DAY, 0);  // 0 for false, 1 for true
                                    values.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED);
                                    values.put(CalendarContract.Events.HAS_ALARM, 1);

                                    try {
                                        // "Does not repeat" matches no branch, so no RRULE is put
                                        // and the event occurs once. "Repeats alternate day" uses
                                        // a daily rule with an interval of 2.
                                        if (strType.equalsIgnoreCase("Repeats daily")) {
                                            Log.e("1qa1", "      1p");
                                            values.put(CalendarContract.Events.RRULE, "FREQ=DAILY");
                                        } else if (strType.equalsIgnoreCase("Repeats alternate day")) {
                                            Log.e("1qa1", "      1p");
                                            values.put(CalendarContract.Events.RRULE, "FREQ=DAILY;INTERVAL=2");
                                        } else if (strType.equalsIgnoreCase("Repeats weekly")) {
                                            Log.e("1qa1", "      1p");
                                            values.put(CalendarContract.Events.RRULE, "FREQ=WEEKLY");
                                        } else if (strType.equalsIgnoreCase("Repeats monthly")) {
                                            Log.e("1qa1", "      1p");
                                            values.put(CalendarContract.Events.RRULE, "FREQ=MONTHLY");
                                        } else if (strType.equalsIgnoreCase("Repeats annually")) {
                                            Log.e("1qa1", "      2p");
                                            values.put(CalendarContract.Events.RRULE, "FREQ=YEARLY");
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    // The event must be inserted first, because the reminder row
                                    // below and the server request both need its id. The id is the
                                    // last path segment of the returned row URI. A null URI throws
                                    // here and ends in the error toast.
                                    Uri uri = getApplicationContext().getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), values);
                                    eventID = Long.parseLong(uri.getLastPathSegment());

                                    Log.e("fffff", eventID + "      p");

                                    ContentValues vals = new ContentValues();
                                    vals.put(CalendarContract.Reminders.EVENT_ID, eventID);
                                    vals.put(CalendarContract.Reminders.METHOD, "1");
                                    // Asks the calendar to fire the reminder 15 minutes before
                                    // DTSTART, which is about 14 minutes 59 seconds before the
                                    // chosen time.
                                    vals.put(CalendarContract.Reminders.MINUTES, 15);
                                    getApplicationContext().getContentResolver().insert(Uri.parse("content://com.android.calendar/reminders"), vals);

                                    // Starts the server call only after both calendar rows exist.
                                    // On failure it removes the event again, using eventID.
                                    new setReminder().execute();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(AddReminderActivity.this, "Error occured. Reminder not set.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(AddReminderActivity.this, "Calendar Permission Not granted!", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            // Without a network, nothing is written to the calendar. The retry
                            // dialog offers the same save once the network is back.
                            retry();
                        }
                    }
                } else {
                    Toast.makeText(AddReminderActivity.this, "Enter Title", Toast.LENGTH_SHORT).show();
                }

            }
        });

        todoLinear.setOnClickListener(this);
        birthLinear.setOnClickListener(this);
        anniLinear.setOnClickListener(this);
        billLinear.setOnClickListener(this);

        todoLinear.callOnClick();

        Log.e("selecedd", selectedCategory + "   8");

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 175:
                // Every result is applied in order, so the last one decides isPermission. Only
                // WRITE_CALENDAR is requested, so there is one result in practice. A denial turns
                // saving off and shows a toast.
                for (int i = 0; i < permissions.length; i++) {

                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {

                        isPermission = true;

                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {

                        isPermission = false;
                        Toast.makeText(this, "Calendar Permission Denied!", Toast.LENGTH_SHORT).show();

                    }

                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    /**
     * Handles the four category rows. Each sets selectedCategory, shows its label in white and the
     * other three labels in the divider color, so exactly one row looks selected.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.todoLinear:
                selectedCategory = "ToDo";
                todoTxt.setTextColor(getResources().getColor(R.color.white));

                birthTxt.setTextColor(getResources().getColor(R.color.divider));
                anniTxt.setTextColor(getResources().getColor(R.color.divider));
                billTxt.setTextColor(getResources().getColor(R.color.divider));
                break;

            case R.id.birthLinear:
                selectedCategory = "BirthDay";
                birthTxt.setTextColor(getResources().getColor(R.color.white));

                todoTxt.setTextColor(getResources().getColor(R.color.divider));
                anniTxt.setTextColor(getResources().getColor(R.color.divider));
                billTxt.setTextColor(getResources().getColor(R.color.divider));
                break;
            case R.id.anniLinear:
                selectedCategory = "Anniversary";
                anniTxt.setTextColor(getResources().getColor(R.color.white));
                todoTxt.setTextColor(getResources().getColor(R.color.divider));
                birthTxt.setTextColor(getResources().getColor(R.color.divider));
                billTxt.setTextColor(getResources().getColor(R.color.divider));
                break;
            case R.id.billLinear:
                selectedCategory = "Bills";
                billTxt.setTextColor(getResources().getColor(R.color.white));
                todoTxt.setTextColor(getResources().getColor(R.color.divider));
                birthTxt.setTextColor(getResources().getColor(R.color.divider));
                anniTxt.setTextColor(getResources().getColor(R.color.divider));
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dismisses a progress dialog that may still be showing before the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        isRun = false;
        AddReminderActivity.this.finish();
    }

    /**
     * Sends the reminder to the server and turns the reply into "yes" or "no". It shares eventID,
     * the input strings and progressDialog with the activity, and reads them when it runs.
     */
    @SuppressLint("StaticFieldLeak")
    private class setReminder extends AsyncTask<String, Void, String> {
        JSONObject jsonObjectList;
        String resMessage = "";
        String resCode = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown before its message and cancel flag are set. Being
            // non-cancelable, it blocks input until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(AddReminderActivity.this);
            progressDialog.show();
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // Every user-supplied value goes through encodeParam, so spaces, ampersands and
                // similar characters cannot break the query. eventID is numeric and is appended as
                // is, letting the server tie its record to the device event.
                String strUrl = "https://www.app-server.example/extra/event.php?user_id=" + encodeParam(userID)
                        + "&category=" + encodeParam(selectedCategory)
                        + "&name=" + encodeParam(strTitle)
                        + "&date1=" + encodeParam(strDate)
                        + "&time1=" + encodeParam(strTime)
                        + "&for=add"
                        + "&type=" + encodeParam(strType)
                        + "&eventuid=" + eventID;

                String strUrlTrim = strUrl.replaceAll(" ", "%20");
                Log.d("strUrlTrim", strUrlTrim);

                RestClient client = new RestClient(strUrlTrim);

                try {
                    // Any failure of the GET request itself counts as "no". The event is then
                    // deleted in onPostExecute.
                    client.Execute(RequestMethod.GET);
                } catch (Exception e) {
                    e.printStackTrace();
                    return "no";
                }

                String response = client.getResponse();
                Log.e("VerifyUser", response);

                if (response != null && response.length() != 0) {

                    jsonObjectList = new JSONObject(response);

                    if (jsonObjectList.length() != 0) {

                        resMessage = jsonObjectList.getString("status");
                        resCode = jsonObjectList.getString("code");

                        // Success requires the "code" field to equal "0". Its "status" field is
                        // kept as the message shown to the user. A missing field makes getString
                        // throw, and the outer catch turns that into "no".
                        if (resCode.equalsIgnoreCase("0")) {
                            return "yes";
                        } else {
                            return "no";
                        }
                    } else {
                        return "no";
                    }

                } else {
                    return "no";
                }

            } catch (Exception e) {
                e.printStackTrace();
                return "no";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // progressDialog is always set by onPreExecute before this runs, so the check lets the
            // result through in practice.
            if (progressDialog != null) {

                if (result.equalsIgnoreCase("yes")) {

                    // On success, the server's status text is shown and the screen closes. The
                    // calendar event and its reminder are kept.
                    Toast.makeText(AddReminderActivity.this, resMessage, Toast.LENGTH_SHORT).show();
                    try {
                        AddReminderActivity.this.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Any "no" result removes the calendar event inserted before this task
                    // started, so the device calendar does not keep a reminder the server never
                    // recorded. The same toast is shown whatever the cause.
                    getContentResolver().delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID), null, null);
                    Toast.makeText(AddReminderActivity.this, "No Connection!", Toast.LENGTH_SHORT).show();
                }

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * null becomes an empty value. URLEncoder writes spaces as "+", which is replaced with "%20",
     * so "Pay rent" is sent as "Pay%20rent". Literal plus signs are already encoded as "%2B", so
     * they are untouched.
     */
    private static String encodeParam(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8").replace("+", "%20");
    }

    /**
     * Shows a non-cancelable no-network dialog. Its button checks the network again: with a
     * network, it closes the dialog and runs the same save steps as the add button; without one,
     * it shows a toast and the dialog stays open.
     */
    private void retry() {
        final Dialog dialog = new Dialog(AddReminderActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.layout_nointernet);
        Button btnRetryinternet = dialog.findViewById(R.id.btnRetryinternet);
        btnRetryinternet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (global.isNetworkAvailable()) {
                    dialog.dismiss();

                    if (isPermission) {
                        // Uses the title, date, time and category gathered when the add button was
                        // pressed, unless the user changed them while the dialog was open.
                        strType = spin.getSelectedItem().toString().toLowerCase().trim();

                        try {
                            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                            Date date = null;
                            try {
                                date = formatter.parse(strDate + " " + strTime);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            ContentValues values = new ContentValues();
                            values.put(CalendarContract.Events.CALENDAR_ID, 1);
                            values.put(CalendarContract.Events.TITLE, selectedCategory + " - " + strTitle);
                            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                            values.put(CalendarContract.Events.DTSTART, date.getTime() + 1000);
                            values.put(CalendarContract.Events.DTEND, date.getTime() + 60000);
                            values.put(CalendarContract.Events.ALL_DAY, 0);  // 0 for false, 1 for true
                            values.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED);
                            values.put(CalendarContract.Events.HAS_ALARM, 1);

                            try {
                                if (strType.equalsIgnoreCase("Repeats daily")) {
                                    Log.e("1qa1", "      1p");
                                    values.put(CalendarContract.Events.RRULE, "FREQ=DAILY");
                                } else if (strType.equalsIgnoreCase("Repeats alternate day")) {
                                    Log.e("1qa1", "      1p");
                                    values.put(CalendarContract.Events.RRULE, "FREQ=DAILY;INTERVAL=2");
                                } else if (strType.equalsIgnoreCase("Repeats weekly")) {
                                    Log.e("1qa1", "      1p");
                                    values.put(CalendarContract.Events.RRULE, "FREQ=WEEKLY");
                                } else if (strType.equalsIgnoreCase("Repeats monthly")) {
                                    Log.e("1qa1", "      1p");
                                    values.put(CalendarContract.Events.RRULE, "FREQ=MONTHLY");
                                } else if (strType.equalsIgnoreCase("Repeats annually")) {
                                    Log.e("1qa1", "      2p");
                                    values.put(CalendarContract.Events.RRULE, "FREQ=YEARLY");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // As in the add button path, the event is inserted first so its id can
                            // go into the reminder row and the server request.
                            Uri uri = getApplicationContext().getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), values);
                            eventID = Long.parseLong(uri.getLastPathSegment());

                            Log.e("fffff", eventID + "      p");

                            ContentValues vals = new ContentValues();
                            vals.put(CalendarContract.Reminders.EVENT_ID, eventID);
                            vals.put(CalendarContract.Reminders.METHOD, "1");
                            vals.put(CalendarContract.Reminders.MINUTES, 15);
                            getApplicationContext().getContentResolver().insert(Uri.parse("content://com.android.calendar/reminders"), vals);

                            new setReminder().execute();

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(AddReminderActivity.this, "Error occured. Reminder not set.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AddReminderActivity.this, "Calendar Permission Not granted!", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // The dialog is not dismissed here, so the user can press retry again.
                    Toast.makeText(AddReminderActivity.this, R.string.nonetwork, Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }
}
