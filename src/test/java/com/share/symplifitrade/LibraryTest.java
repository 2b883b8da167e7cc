/*
 * Tests the app's standalone pieces without the backend: the notification builder, the list
 * adapters, the colour generator, and the Symplify session store with its date formatting. The
 * adapters are driven by hand, creating a holder or view and binding positions in a chosen order,
 * so per-row state left over from an earlier bind would show. rows() builds a fixed three-row data
 * set, and shown() renders a bound row as its header flag, date and time.
 */
package com.share.symplifitrade;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.share.symplifitrade.Adapters.NotificationAdapter;
import com.share.symplifitrade.Adapters.ThanksOrderDetail_Adapter;
import com.share.symplifitrade.Adapters.TipsListDetails_Adapter;
import com.share.symplifitrade.Adapters.TipsList_Adapter;
import com.share.symplifitrade.Utils.ColorGenerator;
import com.share.symplifitrade.data.Notification_Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * This application backs every view, adapter and manager built in these tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void notificationOffersWhatsAppShareAndNeedsATitle() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationutilsbackup utils = new notificationutilsbackup(app);
        // An empty title posts nothing, so the manager still holds no notifications.
        utils.showNotificationMessage("", "Target 120", "", new Intent(app, MainActivity.class));
        assertEquals(0, shadowOf(manager).size());
        utils.showNotificationMessage("Buy GOLD", "Target 120", "", new Intent(app, MainActivity.class));
        Notification note = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Buy GOLD", note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Target 120", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("WhatsApp", note.actions[0].title.toString());
        // The first action's PendingIntent wraps an ACTION_SEND aimed at one package. Its text is
        // the title, a blank line, the body, a blank line, then a download line.
        Intent share = shadowOf(note.actions[0].actionIntent).getSavedIntent();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Buy GOLD\n\nTarget 120\n\nDownload our app:"));
    }

    @Test
    public void libraryPartsListColourAndKeepTheSession() {
        NotificationAdapter notes = new NotificationAdapter(Arrays.asList(
                new Notification_Data("Gold", "u1"), new Notification_Data("Silver", "u2")), app);
        assertEquals(2, notes.getItemCount());
        NotificationAdapter.ViewHolder nh = notes.onCreateViewHolder(recycler(), 0);
        // Binding position 1 checks that the holder takes the second item's title, not the first.
        notes.onBindViewHolder(nh, 1);
        assertEquals("Silver", text(nh.itemView, R.id.NotificationTitle));

        ThanksOrderDetail_Adapter orders = new ThanksOrderDetail_Adapter(app, rows(false));
        ListView list = new ListView(app);
        String shown = "";
        for (int p = 0; p < orders.getCount(); p++) {
            // A null convertView makes the adapter inflate a new row on every call.
            View row = orders.getView(p, null, list);
            shown += shown(row) + "|" + text(row, R.id.textView_heading) + "|" + text(row, R.id.expandableTextView) + ";";
        }
        // Row 0 shows its header. Row 1 shares row 0's date, so its header is hidden, and its null
        // time shows as empty. Row 2 has a new date and shows a header again. Bold markup is
        // stripped from the heading, so "<b>Buy A</b>" shows as "Buy A".
        assertEquals("H 01-01 9:15|Buy A|Target 1;- 01-01 |Buy B|Target 2;H 02-01 10:00|Buy C|Target 3;", shown);

        // The colour follows the string's content, not its identity: an equal but distinct String
        // gets the same colour.
        assertEquals(ColorGenerator.MATERIAL.getColor("Asha"), ColorGenerator.MATERIAL.getColor(new String("Asha")));
        assertNotEquals(ColorGenerator.MATERIAL.getColor("A"), ColorGenerator.MATERIAL.getColor("B"));

        Symplify session = new Symplify(app);
        // The fields are read back through a fresh instance, which shows they persist beyond this
        // object.
        session.createLoginSession("1001", "Asha", "a@b.in", "9876543210", "01-01-2024", "ASHA1001", "7", "08-01-2024", "Demo");
        assertTrue(new Symplify(app).isLoggedIn());
        assertEquals("ASHA1001", new Symplify(app).getUserDetails().get(Symplify.KEY_ReferCode));
        // logoutUser clears the stored fields and starts LoginActivity, which is consumed just
        // below.
        session.logoutUser();
        assertEquals(false, new Symplify(app).isLoggedIn());
        assertEquals(null, new Symplify(app).getUserDetails().get(Symplify.KEY_LID));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // When no one is logged in, checkLogin starts login with the new-task and clear flags, so
        // Back cannot return to an earlier screen.
        new Symplify(app).checkLogin();
        int clearing = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        assertEquals(clearing, shadowOf(app).getNextStartedActivity().getFlags() & clearing);
    }

    @Test
    public void symplifyFormatsServiceDatesInLocalTime() {
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        try {
            // Zone and locale are fixed so the formatting is deterministic. Both are JVM-wide
            // defaults, so they are restored in finally.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
            Locale.setDefault(Locale.US);
            // Both the "/Date(" and the "/date(" prefix must parse, and the milliseconds inside
            // are shown in the default zone.
            for (String d : new String[]{"/Date(1700000000000)/", "/date(1700000000000)/"}) {
                assertEquals("15-11-2023", Symplify.getDateFromAPIDate(d));
                assertEquals("Wed, Nov 15", Symplify.getOnlyDateFromAPIDate(d));
                assertEquals("3:43 AM", Symplify.gettime(d));
            }
            // gettime returns a value that lacks this form unchanged.
            assertEquals("soon", Symplify.gettime("soon"));
        } finally {
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
    }

    @Test
    public void adaptersHeadersFollowTheRowAboveAndTimesClearOnRebind() {
        TipsList_Adapter tips = new TipsList_Adapter(app, rows(false));
        TipsList_Adapter.MyViewHolder th = tips.onCreateViewHolder(recycler(), 0);
        ThanksOrderDetail_Adapter orders = new ThanksOrderDetail_Adapter(app, rows(false));
        ListView list = new ListView(app);
        View row = null;
        String tipsShown = "", ordersShown = "";
        // The order 0, 0, 2, 1, 0 rebinds one holder and recycles one list row across positions.
        // Binding row 1 after row 2 must hide the header and clear the time that the earlier bind
        // set.
        for (int p : new int[]{0, 0, 2, 1, 0}) {
            tips.onBindViewHolder(th, p);
            tipsShown += shown(th.itemView) + ";";
            ordersShown += shown(row = orders.getView(p, row, list)) + ";";
        }
        String expected = "H 01-01 9:15;H 01-01 9:15;H 02-01 10:00;- 01-01 ;H 01-01 9:15;";
        assertEquals(expected, tipsShown);
        assertEquals(expected, ordersShown);

        // The details adapter reads rows that carry DataFlag; binding 2 and then 1 checks the same
        // header and time reset.
        TipsListDetails_Adapter details = new TipsListDetails_Adapter(app, rows(true));
        TipsListDetails_Adapter.MyViewHolder dh = details.onCreateViewHolder(recycler(), 0);
        details.onBindViewHolder(dh, 2);
        details.onBindViewHolder(dh, 1);
        assertEquals("- 01-01 ", shown(dh.itemView));
    }

    private RecyclerView recycler() {
        RecyclerView recycler = new RecyclerView(app);
        recycler.setLayoutManager(new LinearLayoutManager(app));
        return recycler;
    }

    /** Rows 0 and 1 share a date; row 1 has no time. */
    private static ArrayList<HashMap<String, String>> rows(boolean flags) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        // Each entry is the date, the time and the DataFlag value.
        String[][] data = {{"01-01", "9:15", "1"}, {"01-01", null, "0"}, {"02-01", "10:00", "1"}};
        for (int i = 0; i < data.length; i++) {
            HashMap<String, String> row = new HashMap<>();
            row.put("TipDate", data[i][0]);
            row.put("TimeStamp", data[i][1]);
            if (flags) row.put("DataFlag", data[i][2]);
            // Headings are wrapped in bold markup and lettered A, B, C by index.
            row.put("TipHeading", "<b>Buy " + (char) ('A' + i) + "</b>");
            row.put("TipsText", "Target " + (i + 1));
            rows.add(row);
        }
        return rows;
    }

    /** The header's visibility, the date and the time a row shows. */
    private static String shown(View row) {
        // For example "H 02-01 10:00", or "- 01-01 " for a hidden header with an empty time.
        return (row.findViewById(R.id.LL_date).getVisibility() == View.VISIBLE ? "H " : "- ")
                + text(row, R.id.txt_date) + " " + text(row, R.id.txt_time);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
