/*
 * Shows the signed-in user's reminders from a remote server in a list, lets the user filter them
 * by repeat type through checkable menu items, and removes a reminder from both the server and the
 * device calendar after the user confirms. Each onResume starts GetReminders, whose result
 * replaces both the displayed list and a full backup copy. Menu toggles set flags in types, and
 * updateListView rebuilds the displayed list from the backup. Tapping an item, which works only
 * while calendar write permission is held, asks for confirmation and then runs RemoveReminder with
 * the item's position kept in removePos. Both background tasks hand "yes" or "no" to their
 * onPostExecute on the UI thread, which makes every change to the lists and views.
 */
package com.selvivik.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selvivik.R;
import com.selvivik.utils.Global;
import com.selvivik.utils.RequestMethod;
import com.selvivik.utils.RestClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsActivity extends AppCompatActivity {


    RecyclerView eventRecycle;
    /**
     * eventsModels is the same list instance given to the adapter, so it is always changed in
     * place with clear, addAll and remove and never reassigned. eventsModelsFilters holds every
     * reminder from the last load and is the source that filtering copies from.
     */
    List<EventsModel> eventsModels, eventsModelsFilters;
    EventsAdapter adapter;
    FloatingActionButton PlusFab;
    LinearLayout lyt_not_found;
    Button exploreBtn;
    LinearLayoutManager linearLayoutManager;
    SharedPreferences mprefs;
    private String userID = "";
    /**
     * progressDialog belongs to GetReminders and progressDialog2 to RemoveReminder; each task
     * creates its own in onPreExecute and dismisses it in onPostExecute.
     */
    ProgressDialog progressDialog, progressDialog2;
    /**
     * Index into the displayed, possibly filtered, eventsModels list, not into
     * eventsModelsFilters; it is set just before RemoveReminder starts and read again in its
     * onPostExecute.
     */
    int removePos = 0;
    private AlertDialog alertDialog;
    /**
     * Gates deletion. It is true when WRITE_CALENDAR is held and is updated by
     * onRequestPermissionsResult.
     */
    Boolean isPermission = false;
    /**
     * TYPE extra from the launching intent; onBackPressed uses it to decide whether MainActivity
     * is started.
     */
    String type="";
    Global global;
    Toolbar toolbar;
    Menu myMenu;
    /**
     * One flag per filter menu entry: index 0 is All, and indexes 1 to 6 match the repeat labels
     * at the same index in filterString. When every flag is false, no filter applies.
     */
    Boolean[] types = new Boolean[7];
    Boolean allTYPE = false;
    /**
     * Labels compared, ignoring case, against each reminder's trimmed type to decide which flag
     * index the reminder belongs to.
     */
    String filterString[] = new String[7];
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);

        // userID is read from the "UserCookie" prefs only once, here. An empty value makes
        // onResume show the not-found layout instead of loading.
        mprefs = getSharedPreferences("UserCookie", MODE_PRIVATE);
        global = new Global(EventsActivity.this);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Reminders");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lyt_not_found = findViewById(R.id.lyt_not_found);
        PlusFab = findViewById(R.id.PlusFab);
        eventRecycle = findViewById(R.id.eventRecycle);
        exploreBtn = findViewById(R.id.explorBtn);


        userID = mprefs.getString("UserID", "");

        // Elements of a new Boolean[] start as null, so every slot must be set before
        // updateListView unboxes them with if(value).
        types[0] = false;
        types[1] = false;
        types[2] = false;
        types[3] = false;
        types[4] = false;
        types[5] = false;
        types[6] = false;

        filterString[0]="All";
        filterString[1]="Does not Repeat";
        filterString[2]="Repeats Daily";
        filterString[3]="Repeats alternate day";
        filterString[4]="Repeats weekly"		;
        filterString[5]="Repeats monthly";
        filterString[6]="Repeats annually";

        // type stays "" when there are no extras. Bundle.getString returns null for a missing key,
        // and "FCM".equalsIgnoreCase(null) is simply false.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            type = b.getString("TYPE");
        }


        // Runtime permissions exist only from API 23; earlier versions grant manifest permissions
        // at install, so isPermission is set directly. The answer to request 177 arrives in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(EventsActivity.this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(EventsActivity.this, new String[]{Manifest.permission.WRITE_CALENDAR}, 177);
            } else {
                isPermission = true;
            }
        } else {
            isPermission = true;
        }

        linearLayoutManager = new LinearLayoutManager(EventsActivity.this);
        eventRecycle.setLayoutManager(linearLayoutManager);
        eventRecycle.setHasFixedSize(true);
        eventRecycle.setItemAnimator(new DefaultItemAnimator());

        eventsModels = new ArrayList<>();
        eventsModelsFilters= new ArrayList<>();
        // The adapter is bound to eventsModels before any data arrives; GetReminders later fills
        // this same list.
        adapter = new EventsAdapter(EventsActivity.this, eventsModels);
        eventRecycle.setAdapter(adapter);

        PlusFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A reminder is added in another activity. Coming back triggers onResume, which
                // reloads the list.
                startActivity(new Intent(EventsActivity.this, AddReminderActivity.class));
            }
        });

        adapter.setOnItemClickListener(new EventsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {

                if (view != null) {
                    if (position >= 0) {


                        if (isPermission) {

                            try {
                                AlertDialog.Builder builder = new AlertDialog.Builder(EventsActivity.this);
                                builder.setMessage("Are you sure, You want to Remove Reminder?");
                                builder.setCancelable(false);

                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        Log.e("deleteEventID", "" + eventsModels.get(position).getId() + eventsModels.get(position).getName());

                                        alertDialog.dismiss();
                                        // The position is kept in a field because the task's
                                        // onPostExecute needs it after the network call; only the
                                        // id is passed through execute, as params[0].
                                        removePos = position;
                                        new RemoveReminder().execute(eventsModels.get(position).getId());
                                    }
                                });
                                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        alertDialog.dismiss();

                                    }
                                });
                                // The dialog is kept in a field so the button listeners can
                                // dismiss it.
                                alertDialog = builder.create();
                                alertDialog.show();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(EventsActivity.this, "Calendar Permission Not granted!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        //Explore Btn click
        exploreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Builds the calendar provider's time URI with the current time in
                    // milliseconds appended, which asks a calendar app to open at the present
                    // moment. If no app handles ACTION_VIEW, startActivity throws and the toast is
                    // shown.
                    Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
                    builder.appendPath("time");
                    ContentUris.appendId(builder, Calendar.getInstance().getTimeInMillis());
                    Intent intent = new Intent(Intent.ACTION_VIEW)
                            .setData(builder.build());
                    startActivity(intent);

                }catch (Exception e){
                    Toast.makeText(EventsActivity.this, "No calendar app found", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });



    }

    /**
     * Shows a dialog that a touch outside does not close. Its button dismisses the dialog and
     * loads reminders only when the network check passes; otherwise the dialog stays open and a
     * toast is shown.
     */
    private void retry() {
        final Dialog dialog = new Dialog(EventsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.layout_nointernet);


        Button btnRetry = dialog.findViewById(R.id.btnRetryinternet);

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (global.isNetworkAvailable()) {
                    dialog.dismiss();
                    new GetReminders().execute();

                } else {
                    Toast.makeText(EventsActivity.this, R.string.nonetwork, Toast.LENGTH_SHORT).show();

                }
            }
        });

        dialog.show();

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 177:
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        isPermission = true;
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        isPermission = false;
                        Toast.makeText(EventsActivity.this, "Calendar Permission Denied!", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (global.isNetworkAvailable()) {
            // With no stored user id, the not-found layout is shown, the FAB is hidden and nothing
            // is fetched.
            if (userID.isEmpty()) {
                lyt_not_found.setVisibility(View.VISIBLE);
                eventRecycle.setVisibility(View.GONE);
                PlusFab.setVisibility(View.GONE);
            } else {
                lyt_not_found.setVisibility(View.GONE);
                eventRecycle.setVisibility(View.VISIBLE);
                PlusFab.setVisibility(View.VISIBLE);
                new GetReminders().execute();
            }
        } else {
            retry();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter_event, menu);
        // The menu is stored so onOptionsItemSelected can check and uncheck items other than the
        // one tapped.
        myMenu  =menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.refresh:
                onResume();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            // All and the specific repeat items exclude each other. Checking All unchecks every
            // repeat item and clears flags 1 to 6, and checking or unchecking any repeat item
            // unchecks All. Unchecking All leaves every flag false, which updateListView treats as
            // no filter.
            case R.id.all:
                if (item.isChecked()) {
                    item.setChecked(false);
                    types[0] =false;
                    allTYPE = true;
                }else {
                    item.setChecked(true);
                    types[0] = true;
                    allTYPE = false;
                    if (myMenu.findItem(R.id.notRepeat).isChecked()) {
                        myMenu.findItem(R.id.notRepeat).setChecked(false);
                        types[1] = false;
                    }
                    if (myMenu.findItem(R.id.dailyRepeat).isChecked()) {
                        myMenu.findItem(R.id.dailyRepeat).setChecked(false);
                        types[2] = false;
                    }
                    if (myMenu.findItem(R.id.dayRepeat).isChecked()) {
                        myMenu.findItem(R.id.dayRepeat).setChecked(false);
                        types[3] = false;
                    }
                    if (myMenu.findItem(R.id.weeklyRepeat).isChecked()) {
                        myMenu.findItem(R.id.weeklyRepeat).setChecked(false);
                        types[4] = false;
                    }
                    if (myMenu.findItem(R.id.monthlyRepeat).isChecked()) {
                        myMenu.findItem(R.id.monthlyRepeat).setChecked(false);
                        types[5] = false;
                    }
                    if (myMenu.findItem(R.id.annuallyRepeat).isChecked()) {
                        myMenu.findItem(R.id.annuallyRepeat).setChecked(false);
                        types[6] = false;
                    }
                }
                updateListView();
                break;
            // Toggles its own flag and then drops All. Several repeat items may be checked
            // together, and their matches are combined: with weekly and monthly checked, types[4]
            // and types[5] are true and reminders of either type are shown.
            case R.id.notRepeat:
                if (item.isChecked()) {
                    item.setChecked(false);
                    types[1] =false;
                }else {
                    item.setChecked(true);
                    types[1] = true;
                }
                if(myMenu.findItem(R.id.all).isChecked()){
                    myMenu.findItem(R.id.all).setChecked(false);
                    types[0] =false;
                }
                updateListView();
                break;
            case R.id.dailyRepeat:
                if (item.isChecked()) {
                    item.setChecked(false);
                    types[2] =false;
                }else {
                    item.setChecked(true);
                    types[2] = true;
                }
                if(myMenu.findItem(R.id.all).isChecked()){
                    myMenu.findItem(R.id.all).setChecked(false);
                    types[0] =false;
                }
                updateListView();
                break;
            case R.id.dayRepeat:
                if (item.isChecked()) {
                    item.setChecked(false);
                    types[3] =false;
                }else {
                    item.setChecked(true);
                    types[3] = true;
                }
                if(myMenu.findItem(R.id.all).isChecked()){
                    myMenu.findItem(R.id.all).setChecked(false);
                    types[0] =false;
                }
                updateListView();
                break;
            case R.id.weeklyRepeat:
                if (item.isChecked()) {
                    item.setChecked(false);
                    types[4] =false;
                }else {
                    item.setChecked(true);
                    types[4] = true;
                }
                if(myMenu.findItem(R.id.all).isChecked()){
                    myMenu.findItem(R.id.all).setChecked(false);
                    types[0] =false;
                }
                updateListView();
                break;
            case R.id.monthlyRepeat:
                if (item.isChecked()) {
                    item.setChecked(false);
                    types[5] =false;
                }else {
                    item.setChecked(true);
                    types[5] = true;
                }
                if(myMenu.findItem(R.id.all).isChecked()){
                    myMenu.findItem(R.id.all).setChecked(false);
                    types[0] =false;
                }
                updateListView();
                break;
            case R.id.annuallyRepeat:
                if (item.isChecked()) {
                    item.setChecked(false);
                    types[6] =false;
                }else {
                    item.setChecked(true);
                    types[6] = true;
                }
                if(myMenu.findItem(R.id.all).isChecked()){
                    myMenu.findItem(R.id.all).setChecked(false);
                    types[0] =false;
                }
                updateListView();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Counts the set flags. With none set, the whole backup list is copied back. Otherwise it
     * walks the backup in order and adds each reminder for All or for its matching label. All is
     * never set together with a repeat flag, and a type matches at most one label, so each
     * reminder is added at most once. Example: type " Repeats Daily " trims to a match for
     * filterString[2] and is shown only if types[2] is true. A reminder whose type matches no
     * label appears only under All or with no filter.
     */
    private void updateListView() {

        int count = 0;
        for (Boolean value: types)
        {
            if(value)
            {
                count++;
            }
        }
        // Cleared first so the adapter's list is rebuilt from scratch on every filter change.
        eventsModels.clear();
        if(count==0){
            eventsModels.addAll(eventsModelsFilters);
            adapter.notifyDataSetChanged();
        }else{
            for (int i = 0; i < eventsModelsFilters.size(); i++) {
                if (types[0]) {
                    eventsModels.add(eventsModelsFilters.get(i));
                }
                if(filterString[1].equalsIgnoreCase(eventsModelsFilters.get(i).getType().trim()) && types[1]) {
                    eventsModels.add(eventsModelsFilters.get(i));
                }
                if(filterString[2].equalsIgnoreCase(eventsModelsFilters.get(i).getType().trim()) && types[2]) {
                    eventsModels.add(eventsModelsFilters.get(i));
                }
                if(filterString[3].equalsIgnoreCase(eventsModelsFilters.get(i).getType().trim()) && types[3]){
                    eventsModels.add(eventsModelsFilters.get(i));
                }
                if(filterString[4].equalsIgnoreCase(eventsModelsFilters.get(i).getType().trim()) && types[4]){
                    eventsModels.add(eventsModelsFilters.get(i));
                }
                if(filterString[5].equalsIgnoreCase(eventsModelsFilters.get(i).getType().trim()) && types[5]){
                    eventsModels.add(eventsModelsFilters.get(i));
                }
                if(filterString[6].equalsIgnoreCase(eventsModelsFilters.get(i).getType().trim()) && types[6]){
                    eventsModels.add(eventsModelsFilters.get(i));
                }
                adapter.notifyDataSetChanged();
            }
        }
        
    }

    @Override
    public void onBackPressed() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if("FCM".equalsIgnoreCase(type)){
            startActivity(new Intent(EventsActivity.this, MainActivity.class));
            finish();
        }else {
            finish();
        }
    }

    /**
     * Deletes one reminder on the server first. Only when the server returns a success code does
     * it delete the calendar event and drop the entry from both lists; doInBackground returns
     * "yes" or "no".
     */
    @SuppressLint("StaticFieldLeak")
    private class RemoveReminder extends AsyncTask<String, String, String> {
        /**
         * resMessage holds the server's "status" text, which is shown as the success toast.
         */
        String resMessage = "", resCode = "";
        JSONObject jsonObjectList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog2 = new ProgressDialog(EventsActivity.this);
            progressDialog2.show();
            progressDialog2.setMessage("Removing...");
            progressDialog2.setCancelable(false);

        }

        @Override
        protected String doInBackground(final String... params) {
            // params[0] is the reminder id. Spaces in the assembled URL are replaced by %20
            // because the URL is not encoded in any other way.
            String strUrl = "https://www.app-server.example/extra/event.php?user_id=" + userID + "&id=" + params[0] + "&for=delete";
            final String strUrlTrim = strUrl.replaceAll(" ", "%20");
            try {
                final RestClient restClient = new RestClient(strUrlTrim);
                try {
                    restClient.Execute(RequestMethod.GET);
                } catch (Exception e) {
                    e.printStackTrace();
                    return "no";
                }

                String response = restClient.getResponse();
                Log.e("VerifyUser", response);

                if (response != null && response.length() != 0) {
                    jsonObjectList = new JSONObject(response);

                    if (jsonObjectList != null && jsonObjectList.length() != 0) {

                        resMessage = jsonObjectList.getString("status");
                        resCode = jsonObjectList.getString("code");

                        // A "code" of "0" means success. Any other code, an empty body or a parse
                        // or network exception yields "no".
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
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            if (progressDialog2 != null) {

                if (result.equalsIgnoreCase("yes")) {
                    Toast.makeText(EventsActivity.this, resMessage, Toast.LENGTH_SHORT).show();
                    try {
                        // The id is read from eventsModels at removePos, so that list must not
                        // change between the tap and this point. The same id string is parsed as a
                        // calendar event row id; a non-numeric id throws NumberFormatException,
                        // and the catch then skips the list removal too.
                        String removeId = eventsModels.get(removePos).getId();
                        Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.parseLong(removeId));
                        Log.i("rowclkear", "Rows deleted: " + getContentResolver().delete(deleteUri, null, null));
                        // The loop runs backwards so that removing by index does not skip the next
                        // element. Every entry with this id leaves the backup, so a later filter
                        // change cannot bring it back.
                        for (int i = eventsModelsFilters.size() - 1; i >= 0; i--) {
                            if (eventsModelsFilters.get(i).getId().equals(removeId)) {
                                eventsModelsFilters.remove(i);
                            }
                        }
                        // notifyItemRemoved animates just that row instead of rebinding the whole
                        // list.
                        eventsModels.remove(removePos);
                        adapter.notifyItemRemoved(removePos);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Every "no" result, including a nonzero server code, shows this same toast.
                    Toast.makeText(EventsActivity.this, "No Connection!", Toast.LENGTH_SHORT).show();
                }
                if (progressDialog2.isShowing()) {
                    progressDialog2.dismiss();
                }

            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class GetReminders extends AsyncTask<String, Void, String> {
        String resMessage = "", resCode = "";
        JSONObject jsonObjectList;
        /**
         * Each reminder is built twice, so the displayed list and the backup hold separate objects
         * with the same values.
         */
        List<EventsModel> models = new ArrayList<>(), modelsFilters = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(EventsActivity.this);
            progressDialog.show();
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);

        }

        @Override
        protected String doInBackground(final String... params) {
            // The whole list is requested for the user id, with the same replacement of spaces as
            // in the delete request.
            String strUrl = "https://www.app-server.example/extra/event.php?user_id=" + userID;
            final String strUrlTrim = strUrl.replaceAll(" ", "%20");
            Log.d("strUrlTrim", strUrlTrim);
            try {
                final RestClient restClient = new RestClient(strUrlTrim);
                try {
                    restClient.Execute(RequestMethod.GET);
                } catch (Exception e) {
                    e.printStackTrace();
                    return "no";
                }

                String response = restClient.getResponse();
                Log.e("VerifyUser", response);

                if (response != null && response.length() != 0) {
                    jsonObjectList = new JSONObject(response);

                    if (jsonObjectList != null && jsonObjectList.length() != 0) {

                        resMessage = jsonObjectList.getString("status");
                        resCode = jsonObjectList.getString("code");

                        if (resCode.equalsIgnoreCase("0")) {

                            try {
                                // A missing "reminder" key throws JSONException and gives "no". An
                                // empty array still returns "yes", which leads to the empty
                                // layout.
                                JSONArray jsonArrayEvent = jsonObjectList.getJSONArray("reminder");
                                if (jsonArrayEvent != null && jsonArrayEvent.length() != 0) {

                                    String[] colorsArray = getResources().getStringArray(R.array.randomColors);

                                    for (int k = 0; k < jsonArrayEvent.length(); k++) {

                                        // Picks a random index into the randomColors resource
                                        // array, using a new Random for each item. For an array of
                                        // 5 colors, nextInt(5) gives 0 to 4. The same color goes
                                        // to both copies, so a reminder keeps its color whether
                                        // filtered or not.
                                        int colorId = new Random().nextInt(colorsArray.length);
                                        Log.e("kdjkjkdkjf222222", "" + colorsArray[colorId] + "    9");

                                        JSONObject jsonEventOBJ = jsonArrayEvent.getJSONObject(k);

                                        models.add(new EventsModel(jsonEventOBJ.getString("id"),
                                                jsonEventOBJ.getString("category"),
                                                jsonEventOBJ.getString("name"),
                                                jsonEventOBJ.getString("date"),
                                                jsonEventOBJ.getString("time"),
                                                jsonEventOBJ.getString("days"),
                                                jsonEventOBJ.getString("type"),
                                                colorsArray[colorId]
                                        ));

                                        modelsFilters.add(new EventsModel(jsonEventOBJ.getString("id"),
                                                jsonEventOBJ.getString("category"),
                                                jsonEventOBJ.getString("name"),
                                                jsonEventOBJ.getString("date"),
                                                jsonEventOBJ.getString("time"),
                                                jsonEventOBJ.getString("days"),
                                                jsonEventOBJ.getString("type"),
                                                colorsArray[colorId]
                                        ));
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                return "no";
                            }

                            return "yes";
                        }
                    }

                    // Reached when the body is a JSON object with no keys or its code is not "0".
                    return "no";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "no";
            }
            // Reached when the response is empty.
            return "no";
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before either result is handled.
            if (progressDialog != null) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (result.equalsIgnoreCase("yes")) {
                    // Both lists are replaced in place, so after a successful load the displayed
                    // list holds every reminder returned.
                    eventsModels.clear();
                    eventsModels.addAll(models);
                    eventsModelsFilters.clear();
                    eventsModelsFilters.addAll(modelsFilters);
                    // With reminders, the list and FAB are shown. With none, the not-found layout
                    // replaces the list and the FAB visibility is left as it was.
                    if (eventsModels.size() > 0) {
                        lyt_not_found.setVisibility(View.GONE);
                        eventRecycle.setVisibility(View.VISIBLE);
                        PlusFab.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    } else {
                        lyt_not_found.setVisibility(View.VISIBLE);
                        eventRecycle.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }

                } else {
                    // Every failure path of doInBackground ends here with the same toast, and the
                    // lists keep their previous contents.
                    Toast.makeText(EventsActivity.this, "No Connection!", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }


}
