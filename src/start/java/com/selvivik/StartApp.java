/*
 * Runs as one Robolectric test so the app runs on the JVM. Everything the app reads at start must
 * be in place before setupActivity, because MainActivity loads contacts during onCreate: the
 * network route, the stored user, the permissions and the contacts cursor.
 */
package com.selvivik;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvivik.activity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

import javax.net.ssl.HttpsURLConnection;

import stubs.EventServer;

/**
 * The start: the app in Robolectric, the Android host here. It starts the server stand-in, stores the user id it is
 * given (-DuserId, the sign-in stand-in), grants the permissions, gives the device the contacts it is given
 * (-Dcontacts="Name=Number,..."), launches MainActivity and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        EventServer server = new EventServer(0);
        // These process-wide properties send every HTTPS request through the local server, and its
        // socket factory lets TLS handshakes with that server succeed.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
        HttpsURLConnection.setDefaultSSLSocketFactory(server.tls().getSocketFactory());

        Application app = RuntimeEnvironment.getApplication();
        String userId = System.getProperty("userId", "");
        if (!userId.isEmpty()) {
            app.getSharedPreferences("UserCookie", Context.MODE_PRIVATE).edit().putString("UserID", userId).commit();
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
        List<Object[]> rows = new ArrayList<>();
        // Each "Name=Number" entry becomes one row with a null photo; entries without '=' are
        // skipped, and text after a second '=' is dropped.
        for (String contact : System.getProperty("contacts", "").split(",")) {
            if (contact.contains("=")) {
                rows.add(new Object[]{contact.split("=")[0], contact.split("=")[1], null});
            }
        }
        RoboCursor contacts = new RoboCursor();
        // The column order must match MainActivity's projection, which reads name, number and
        // photo by index 0, 1 and 2.
        contacts.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_URI));
        contacts.setResults(rows.toArray(new Object[0][]));
        // Any query on the phone content URI now returns exactly these rows.
        shadowOf(app.getContentResolver()).setCursor(Phone.CONTENT_URI, contacts);

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
        server.stop();
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // View.NO_ID is -1, so only views with real resource ids get a name.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Only views with an id or text are printed, each indented two spaces deeper per level of
        // nesting.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
