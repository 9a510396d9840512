/*
 * Lists the device's phone contacts in a RecyclerView and lets the user message a contact by SMS
 * or through a web send link, or open EventsActivity from the reminders button. On create it wires
 * the adapter to a list the activity owns. It then loads contacts at once if READ_CONTACTS is
 * already granted, or later from the permission callback once the user grants it. getContacts
 * refills that same list in place and notifies the adapter, so the adapter never needs a new list.
 */
package com.selvivik.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.selvivik.R;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    RecyclerView contactRecycle;
    Button remindersBtn;
    Toolbar toolbar;
    /**
     * Shared with the adapter, so it must be changed in place; the adapter keeps this exact
     * object.
     */
    List<ContactsModel> contactsModels;
    ContactAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Contacts");
        setSupportActionBar(toolbar);

        contactRecycle = findViewById(R.id.contactRecycle);
        remindersBtn = findViewById(R.id.remindersBtn);

        contactRecycle.setLayoutManager(new LinearLayoutManager(MainActivity.this));
        contactsModels = new ArrayList<>();
        adapter = new ContactAdapter(MainActivity.this, contactsModels);
        contactRecycle.setAdapter(adapter);

        adapter.setOnItemClickListener(new ContactAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Skips NO_POSITION (-1), which the adapter can pass for a row that is being
                // removed or laid out.
                if (position >= 0) {
                    String number = contactsModels.get(position).getNumber().trim();
                    // The tapped icon decides the action: the SMS icon opens an smsto: URI, and
                    // the other icon opens a web link that carries the number as its phone
                    // parameter.
                    if (view.getId() == R.id.SendIMG) {
                        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)));
                    } else if (view.getId() == R.id.whatsappIMG) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + number)));
                    }
                }
            }
        });

        remindersBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, EventsActivity.class));
            }
        });

        // Runtime permissions exist only from Android 6.0 (M); below that the permission is
        // granted at install, so contacts load straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // The answer arrives later in onRequestPermissionsResult under request code 176,
                // and contacts are not loaded until then.
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 176);
            } else {
                getContacts();
            }
        } else {
            getContacts();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 176:
                // Each granted entry triggers a load, which is at most one load because only
                // READ_CONTACTS is requested; a denial only shows a toast and leaves the list
                // empty.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        getContacts();
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Toast.makeText(MainActivity.this, "Contacts Permission Denied!", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void getContacts() {
        // The projection order fixes the column indices read below: 0 is the name, 1 the number
        // and 2 the photo URI. Rows come sorted by display name in ascending order.
        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_URI},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        // A null cursor leaves the current list and adapter untouched.
        if (phones != null) {
            // Clearing first keeps a second load from duplicating rows.
            contactsModels.clear();
            while (phones.moveToNext()) {
                contactsModels.add(new ContactsModel(phones.getString(0), phones.getString(1), phones.getString(2)));
            }
            phones.close();
            adapter.notifyDataSetChanged();
        }
    }
}
