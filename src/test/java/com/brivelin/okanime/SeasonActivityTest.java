/*
 * Checks the seasons screen against the stub server. When opened from the main screen's menu
 * entry, it shows a non-cancelable progress dialog, lists the seasons, stores a tapped season's
 * anime ids in preferences and opens the season view. The tests also cover an empty catalog, a
 * stopped server and an Arabic display language. Results are awaited with AppHost.idleUntil, and
 * the before/after method resets the stub so one test's changes don't reach the next.
 */
package com.brivelin.okanime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SeasonActivityTest {
    @Before
    @After
    public void startStub() throws Exception {
        // Clearing stub.data makes StubServer read stubs/data/catalog.json again, undoing the
        // temporary folder set by the empty-catalog test. start() returns at once while the
        // servers run and restarts them after the test that stopped them.
        System.clearProperty("stub.data");
        StubServer.start();
    }

    private static Intent nextStarted() {
        // Takes the next intent off the application's queue of started activities, so repeated
        // calls walk the queue and give null once it is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the seasons screen as the main screen's seasonlist handler does. */
    private static SeasonActivity openFromMain() {
        MainActivity main = AppHost.start(MainActivity.class, true);
        // Drains whatever the main screen started while opening, so the intent read after the
        // click is the seasons screen's.
        while (nextStarted() != null) { }
        AppHost.withText(main.getWindow().getDecorView(), "حسب الموسم").performClick();
        // Building with that intent gives the screen the same extras as when the main screen opens
        // it.
        return Robolectric.buildActivity(SeasonActivity.class, nextStarted()).setup().get();
    }

    private static ListView seasons(SeasonActivity activity) throws Exception {
        ListView list = activity.findViewById(R.id.listview1);
        // A visible list is taken as the sign that the seasons have been shown.
        assertTrue(AppHost.idleUntil(() -> list.getVisibility() == View.VISIBLE));
        // Measuring and laying out at 1080x2000 makes the list create its row views, so getChildAt
        // can return the rows the tests read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        return list;
    }

    @Test
    public void listShowsAfterTheFeaturedRetry() throws Exception {
        SeasonActivity activity = openFromMain();
        assertEquals("حسب الموسم", activity.getTitle().toString());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotNull(progress);
        assertFalse(shadowOf(progress).isCancelable());
        ListView list = seasons(activity);
        // The default catalog is expected to hold two seasons for the requested group, in
        // catalog.json order, since StubServer.seasons does not sort them.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("خريف 2026", ((Button) list.getChildAt(0).findViewById(R.id.button2)).getText().toString());
        assertEquals("شتاء 2026", ((Button) list.getChildAt(1).findViewById(R.id.button2)).getText().toString());
        assertFalse(progress.isShowing());
    }

    @Test
    public void tappingASeasonStoresItsAnimeIdsAndOpensTheSeasonView() throws Exception {
        ListView list = seasons(openFromMain());
        // Row 1 is the second season. StubServer.seasons joins its anime ids with commas, and the
        // same "12,30" form is expected in the chh preference.
        list.getChildAt(1).findViewById(R.id.button2).performClick();
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("12,30", app.getSharedPreferences("chh", Context.MODE_PRIVATE).getString("chh", ""));
        assertEquals(SeasonViewActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void featuredNotFoundOrABadBodyEndsTheWait() throws Exception {
        File data = Files.createTempDirectory("stub-data").toFile();
        // This catalog has no seasons, so StubServer.seasons answers Not Found instead of JSON. It
        // also lacks the episodes and anime arrays, so a feed request ends in a 500 Server error.
        // Either way, the error toast must appear and no dialog may stay.
        Files.writeString(new File(data, "catalog.json").toPath(), "{\"seasons\":[]}");
        System.setProperty("stub.data", data.getPath());
        Robolectric.buildActivity(SeasonActivity.class).setup();
        assertTrue(AppHost.idleUntil(() -> "خطأ في الأتصال".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(AppHost.shownDialog());
    }

    @Test
    public void failedRequestShowsTheSnackbarAndTheArrowGoesBack() throws Exception {
        StubServer.stop();
        SeasonActivity activity = Robolectric.buildActivity(SeasonActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(root).toString().contains("Connection refused")));
        assertNotNull(AppHost.withText(root, "أغلاق"));
        assertEquals(View.GONE, activity.findViewById(R.id.listview1).getVisibility());
        assertFalse(AppHost.shownDialog() != null);
        ((android.support.v7.widget.Toolbar) activity.findViewById(R.id._toolbar)).getChildAt(1).performClick();
        // The click on toolbar child 1 just above is taken as the back arrow, and it must finish
        // the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "ar")
    public void arabicDisplayLanguageSwitchesToEnglishOnce() throws Exception {
        // The ar qualifier starts with Arabic as the default locale. The screen is expected to
        // finish, make English the default and start itself again.
        assertEquals("ar", Locale.getDefault().getLanguage());
        assertTrue(Robolectric.buildActivity(SeasonActivity.class).setup().get().isFinishing());
        assertEquals("en", Locale.getDefault().getLanguage());
        Intent again = nextStarted();
        assertEquals(SeasonActivity.class.getName(), again.getComponent().getClassName());
        SeasonActivity restarted = Robolectric.buildActivity(SeasonActivity.class, again).setup().get();
        assertEquals("en", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // After the restart nothing else is started: with English in place the screen does not
        // switch again.
        assertNull(nextStarted());
        assertEquals(2, seasons(restarted).getAdapter().getCount());
    }
}
