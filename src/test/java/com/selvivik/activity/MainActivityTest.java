package com.selvivik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvivik.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        RoboCursor contacts = new RoboCursor();
        contacts.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_URI));
        contacts.setResults(new Object[][]{{"Ann Lee", "+15550101", "content://photos/ann"}, {"Bob Ray", " 5550102 ", null}});
        shadowOf(app.getContentResolver()).setCursor(Phone.CONTENT_URI, contacts);
    }

    static RecyclerView rows(MainActivity activity) {
        RecyclerView recycler = activity.findViewById(R.id.contactRecycle);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 5000);
        return recycler;
    }

    @Test
    public void homeShowsContactsAfterPermissionAndOpensReminders() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(176, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Contacts Permission Denied!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(activity).getAdapter().getItemCount());

        activity.onRequestPermissionsResult(176, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        RecyclerView recycler = rows(activity);
        assertEquals(2, recycler.getAdapter().getItemCount());
        assertEquals("Ann Lee", ((TextView) recycler.getChildAt(0).findViewById(R.id.ContactName)).getText().toString());
        assertEquals("5550102", ((TextView) recycler.getChildAt(1).findViewById(R.id.ContactNumber)).getText().toString());

        activity.findViewById(R.id.remindersBtn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void rowShowsPhotoOrDefaultAndTapsOpenSmsAndWhatsApp() {
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.getContentResolver()).registerInputStream(Uri.parse("content://photos/ann"),
                new ByteArrayInputStream(png.toByteArray()));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView recycler = rows(activity);

        ImageView annImg = recycler.getChildAt(0).findViewById(R.id.ContactImg);
        ImageView bobImg = recycler.getChildAt(1).findViewById(R.id.ContactImg);
        assertNotEquals(R.drawable.contact_default, shadowOf(annImg.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.contact_default, shadowOf(bobImg.getDrawable()).getCreatedFromResId());

        recycler.getChildAt(1).findViewById(R.id.SendIMG).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5550102", sms.getData().toString());

        recycler.getChildAt(0).findViewById(R.id.whatsappIMG).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("https://api.whatsapp.com/send?phone=+15550101", chat.getData().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
