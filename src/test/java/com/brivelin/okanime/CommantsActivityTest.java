/*
 * Drives the comments screen under Robolectric against a local stub server. The stub keeps the
 * comments of each id in a file inside a temporary folder given by the stub.comments property.
 * Each test puts id 77 under the catid preference, may write stored comments, then builds the
 * activity. It then waits on the main looper for list rows, toasts or the empty view. Being signed
 * in means a name stored under the ssss preference; posting types into the text field and clicks
 * the send button.
 */
package com.brivelin.okanime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CommantsActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The stub's file for id 77. Tests write it to seed comments and read it to see what a post
     * stored.
     */
    private File stored;

    @Before
    public void setUp() throws Exception {
        // Started here and again in tearDown, so a test that stops the server still leaves it
        // running for the next test.
        StubServer.start();
        File folder = Files.createTempDirectory("comments").toFile();
        System.setProperty("stub.comments", folder.getPath());
        stored = new File(folder, "id-77");
        // commit writes synchronously, so the id is in place before the activity reads it.
        app.getSharedPreferences("catid", Context.MODE_PRIVATE).edit().putString("catid", "77").commit();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("stub.comments");
        StubServer.start();
    }

    /**
     * Builds one stored comment as JSON text, with name and text put in raw, so they must hold no
     * quote or backslash. The time is local with no zone and lies hoursAgo hours plus one minute
     * back. For example, 2 gives 2 h 1 min, shown as "2 Hour Ago", and 30 gives 30 h 1 min, shown
     * as "1 Day Ago".
     */
    private static String comment(String name, String text, long hoursAgo) {
        String tm = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(System.currentTimeMillis() - hoursAgo * 3600_000 - 60_000));
        return "{\"id\":\"77\",\"name\":\"" + name + "\",\"commants\":\"" + text + "\",\"tm\":\"" + tm + "\"}";
    }

    /**
     * Waits until the adapter holds exactly count rows, then measures and lays out the list. The
     * layout is what makes the list create its row views; before that getChildAt returns null.
     */
    private static ListView rows(CommantsActivity activity, int count) throws Exception {
        ListView list = activity.findViewById(R.id.listview1);
        assertTrue(AppHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        return list;
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static void post(CommantsActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.sendt)).setText(text);
        activity.findViewById(R.id.button1).performClick();
    }

    private void signIn() {
        app.getSharedPreferences("ssss", Context.MODE_PRIVATE).edit().putString("ssss", "Ali").commit();
    }

    @Test
    public void loadShowsTheCommentsWithTheirTimeAgo() throws Exception {
        // Two objects joined by a comma with no brackets around them, which is the form these
        // tests give the stored file.
        Files.writeString(stored.toPath(), comment("Sara", "حلقة رائعة", 2) + "," + comment("Omar", "متى الحلقة القادمة", 30));
        ListView list = rows(Robolectric.buildActivity(CommantsActivity.class).setup().get(), 2);
        assertEquals("Sara", text(list, 0, R.id.name));
        assertEquals("حلقة رائعة", text(list, 0, R.id.commants));
        assertEquals("2 Hour Ago", text(list, 0, R.id.time));
        assertEquals("1 Day Ago", text(list, 1, R.id.time));
        assertFalse(AppHost.shownDialog() != null);
    }

    @Test
    public void loadWithoutCommentsBadBodyOrFailureTellsTheUser() throws Exception {
        CommantsActivity empty = Robolectric.buildActivity(CommantsActivity.class).setup().get();
        assertTrue(AppHost.idleUntil(() -> empty.findViewById(R.id.nocommants).getVisibility() == View.VISIBLE));

        Files.writeString(stored.toPath(), "{broken");
        CommantsActivity broken = Robolectric.buildActivity(CommantsActivity.class).setup().get();
        // A stored body that is not JSON gives this toast, not a dialog.
        assertTrue(AppHost.idleUntil(() -> "توجد صيانة في التعليقات".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(AppHost.shownDialog());
        signIn();
        post(broken, "تعليق");
        // Posting onto the broken id adds a second toast and still shows no dialog.
        assertTrue(AppHost.idleUntil(() -> ShadowToast.shownToastCount() == 2 && AppHost.shownDialog() == null));

        StubServer.stop();
        Robolectric.buildActivity(CommantsActivity.class).setup();
        // With the server down, the toast carries the connection error's own text.
        assertTrue(AppHost.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Connection refused")));
    }

    @Test
    public void firstCommentOnANewIdIsStoredAndListed() throws Exception {
        signIn();
        CommantsActivity activity = Robolectric.buildActivity(CommantsActivity.class).setup().get();
        assertTrue(AppHost.idleUntil(() -> activity.findViewById(R.id.nocommants).getVisibility() == View.VISIBLE));
        // Quotes, plus, percent, ampersand and hash must all come back unchanged in the listed
        // row.
        post(activity, "حلقة \"رائعة\" جدا + 100% & #1");
        ListView list = rows(activity, 1);
        assertEquals("Ali", text(list, 0, R.id.name));
        assertEquals("حلقة \"رائعة\" جدا + 100% & #1", text(list, 0, R.id.commants));
        assertTrue(Files.readString(stored.toPath()).contains("\"name\":\"Ali\""));
    }

    @Test
    public void commentOnAnIdWithCommentsIsSentBackWithThemAndAllAreListed() throws Exception {
        signIn();
        Files.writeString(stored.toPath(), comment("Sara", "حلقة رائعة", 2));
        CommantsActivity activity = Robolectric.buildActivity(CommantsActivity.class).setup().get();
        rows(activity, 1);
        post(activity, "أتفق & معك");
        ListView list = rows(activity, 2);
        assertEquals("Sara", text(list, 0, R.id.name));
        assertEquals("أتفق & معك", text(list, 1, R.id.commants));
        assertTrue(Files.readString(stored.toPath()).contains("أتفق \\u0026 معك"));
        post(activity, "وأنا أيضا");
        list = rows(activity, 3);
        // A second post adds a third row at the end, after the stored comment and the first post.
        assertEquals("وأنا أيضا", text(list, 2, R.id.commants));
    }

    @Test
    public void notSignedInBannedAndThanksPhrasesSendNothing() throws Exception {
        CommantsActivity activity = Robolectric.buildActivity(CommantsActivity.class).setup().get();
        post(activity, "تعليق");
        assertEquals("يرجى التسجيل في التطبيق للتعليق", ShadowToast.getTextOfLatestToast());
        signIn();
        post(activity, "تطبيق خايس");
        assertEquals("غير مسموح لك بنشر هذا االتعليق", ShadowToast.getTextOfLatestToast());
        post(activity, "شكرا للمطور");
        assertEquals("شكرا لك لقد وصلني تعليقك", ShadowToast.getTextOfLatestToast());
        // The wait's result is not asserted; it only gives background work time to run before the
        // file check.
        AppHost.idleUntil(() -> activity.findViewById(R.id.nocommants).getVisibility() == View.VISIBLE);
        assertFalse(stored.exists());
    }

    @Test
    public void backAndDestroyRemoveTheCatid() throws Exception {
        CommantsActivity activity = Robolectric.buildActivity(CommantsActivity.class).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Back finishes the screen and removes the catid preference; destroying it through the
        // lifecycle does the same.
        assertFalse(app.getSharedPreferences("catid", Context.MODE_PRIVATE).contains("catid"));
        app.getSharedPreferences("catid", Context.MODE_PRIVATE).edit().putString("catid", "77").commit();
        ActivityController<CommantsActivity> controller = Robolectric.buildActivity(CommantsActivity.class).setup();
        controller.pause().stop().destroy();
        assertFalse(app.getSharedPreferences("catid", Context.MODE_PRIVATE).contains("catid"));
    }
}
