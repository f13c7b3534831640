/*
 * Checks the main feed screen under Robolectric against the local stub server, whose answers two
 * system properties change. stub.data points at a folder whose catalog.json the test can replace,
 * and stub.countries points at a table of addresses and countries. Tests start the activity with
 * storage permissions granted, then wait on the main looper for the list, a dialog or a view with
 * a given text. The last test calls RequestNetwork directly to see how a bad URL is reported.
 */
package com.brivelin.okanime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String NOT_ALLOWED = "Your country is not allowed to use this app";

    /**
     * Runs before and after every test, so a changed property or a stopped server never carries
     * into the next test.
     */
    @Before
    @After
    public void restoreStub() throws Exception {
        System.clearProperty("stub.data");
        System.clearProperty("stub.countries");
        StubServer.start();
    }

    /**
     * Waits until the list is visible and holds exactly rows items, then lays it out on a tall
     * area so that all four rows get views.
     */
    private static ListView listShowing(MainActivity activity, int rows) throws Exception {
        ListView list = activity.findViewById(R.id.listview1);
        assertTrue(AppHost.idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getCount() == rows));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    @Test
    public void startShowsTitleToolbarDrawerAndMakesTheFolder() throws Exception {
        MainActivity activity = AppHost.start(MainActivity.class, true);
        assertEquals("أحدث الحلقات المضافة", activity.getTitle().toString());
        assertEquals("أحدث الحلقات المضافة", activity.getSupportActionBar().getTitle().toString());
        assertNotNull(((android.support.v7.widget.Toolbar) activity.findViewById(R.id._toolbar)).getNavigationIcon());
        assertEquals(View.VISIBLE, activity.findViewById(R.id._drawer).getVisibility());
        // Starting with permissions granted also creates the app's folder in external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "SnoAnime").isDirectory());
    }

    @Test
    public void feedShowsNewestFirstAndPullToRefreshLoadsAgain() throws Exception {
        MainActivity activity = AppHost.start(MainActivity.class, true);
        ListView list = listShowing(activity, 4);
        View row = list.getChildAt(0);
        assertEquals("هجوم العمالقة", ((TextView) row.findViewById(R.id.textview1)).getText().toString());
        assertEquals("الحلقة 87 والأخيرة", ((TextView) row.findViewById(R.id.textview2)).getText().toString());
        assertEquals("المشاهدات 9800", ((TextView) row.findViewById(R.id.views)).getText().toString());
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.textviewd)).getText().toString());
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe);
        // SwipeRefreshLayout has no getter for its listener, so the private field is read to call
        // onRefresh as a pull would. A renamed field in the support library breaks this test.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // During the reload the list is hidden; it then comes back with four rows and the spinner
        // off.
        assertEquals(View.GONE, list.getVisibility());
        listShowing(activity, 4);
        assertFalse(swipe.isRefreshing());
    }

    private static AlertDialog errorDialog() throws Exception {
        assertTrue(AppHost.idleUntil(() -> AppHost.shownDialog() instanceof AlertDialog));
        AlertDialog dialog = (AlertDialog) AppHost.shownDialog();
        // The dialog's title view has no public id, so the platform's internal alertTitle id is
        // looked up by name.
        assertEquals("خطأ في الأتصال", ((TextView) dialog.findViewById(dialog.getContext().getResources().getIdentifier("alertTitle", "id", "android"))).getText().toString());
        return dialog;
    }

    @Test
    public void feedErrorsShowTheRetryDialogAndRetryLoads() throws Exception {
        File data = Files.createTempDirectory("stub-data").toFile();
        // With the data folder empty, the test expects the connection-problem message.
        System.setProperty("stub.data", data.getPath());
        MainActivity activity = AppHost.start(MainActivity.class, true);
        AlertDialog unreachable = errorDialog();
        assertEquals("توجد مشكلة في محاولة الاتصال بالسيرفر، تأكد ان لديك أتصال بالأنترنت ثم حاول مرة أخرى",
                ((TextView) unreachable.findViewById(android.R.id.message)).getText().toString());
        // Broken JSON is in place before the retry, so the retry must bring up a second dialog, a
        // different object from the first.
        Files.writeString(new File(data, "catalog.json").toPath(), "{broken");
        unreachable.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.idleUntil(() -> AppHost.shownDialog() != unreachable && AppHost.shownDialog() != null));
        AlertDialog notJson = errorDialog();
        // Clearing the property before the second retry lets the stub serve its normal feed of
        // four rows.
        System.clearProperty("stub.data");
        notJson.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        listShowing(activity, 4);
    }

    @Test
    public void failedFeedRequestShowsItsErrorText() throws Exception {
        StubServer.stop();
        MainActivity activity = AppHost.start(MainActivity.class, true);
        String message = ((TextView) errorDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("Connection refused"));
        // A failed request also stops the refresh spinner.
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipe)).isRefreshing());
    }

    @Test
    public void countryCheckHidesTheDrawerLayoutForBlockedCountriesOnly() throws Exception {
        File table = File.createTempFile("countries", ".tsv");
        // Maps the loopback address, where the local requests come from, to a country the test
        // expects to be blocked.
        Files.writeString(table.toPath(), "127.0.0.1\tUnited States\n");
        System.setProperty("stub.countries", table.getPath());
        MainActivity blocked = AppHost.start(MainActivity.class, true);
        assertTrue(AppHost.idleUntil(() -> blocked.findViewById(R.id._drawer).getVisibility() == View.GONE));
        assertTrue(AppHost.idleUntil(() -> AppHost.withText(blocked.getWindow().getDecorView(), NOT_ALLOWED) != null));

        System.clearProperty("stub.countries");
        // Created only: the answers wait on the main looper, so the hidden drawer layout shows only through the country answer.
        MainActivity allowed = Robolectric.buildActivity(MainActivity.class).create().get();
        allowed.findViewById(R.id._drawer).setVisibility(View.GONE);
        assertTrue(AppHost.idleUntil(() -> allowed.findViewById(R.id._drawer).getVisibility() == View.VISIBLE));
        // An allowed country shows no blocking text.
        assertNull(AppHost.withText(allowed.getWindow().getDecorView(), NOT_ALLOWED));
    }

    @Test
    public void unusableUrlEndsInOnErrorResponse() throws Exception {
        MainActivity activity = AppHost.start(MainActivity.class, true);
        String[] seen = new String[2];
        // A single space has no protocol, so new URL throws and the error path gets the tag and
        // the exception message; the activity keeps running.
        new RequestNetwork(activity).startRequestNetwork("POST", " ", "update", new RequestNetwork.RequestListener() {
            public void onResponse(String tag, String body) { seen[0] = "response"; }
            public void onErrorResponse(String tag, String message) { seen[0] = tag; seen[1] = message; }
        });
        assertTrue(AppHost.idleUntil(() -> seen[0] != null));
        assertEquals("update", seen[0]);
        assertTrue(seen[1], seen[1].contains("no protocol"));
        assertFalse(activity.isFinishing());
    }
}
