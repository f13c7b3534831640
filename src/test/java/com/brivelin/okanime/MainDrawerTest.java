/*
 * Tests the main screen's permission flow, welcome dialog, drawer and layout buttons, list taps
 * and app shortcut under Robolectric with the local stub server. Started activities are read back
 * one by one from the application's queue of started intents, so each click is followed by a check
 * of what it opened. Permission requests are answered by hand through the result of the request's
 * own intent. Drawer animations are played out by stepping the looper's clock.
 */
package com.brivelin.okanime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainDrawerTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startStub() throws Exception {
        StubServer.start();
    }

    /**
     * Takes the next intent from the queue of started activities, or null when nothing was started
     * since the last read.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Compares the target class name only, not extras or flags.
     */
    private void assertOpens(Class<?> screen) {
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Answers the pending permission request the way the system does. */
    private static void answer(MainActivity activity, int result) {
        // The pending request that was started for a result. Its answer lists both storage
        // permissions with the same result, in the extras the platform uses for a permission
        // request's reply.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        int[] results = {result, result};
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", AppHost.STORAGE)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        // Runs the posted result callbacks so the activity reacts before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    /** Lets the drawer's slide run to its end. */
    private static void settle(DrawerLayout drawer) {
        // 20 steps of 50 ms give the slide one second of clock time; computeScroll moves the
        // drawer one step each time.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    @Test
    public void permissionDeniedAsksAgainThenAcceptedRunsTheMainLogic() throws Exception {
        MainActivity activity = AppHost.start(MainActivity.class, false);
        // A first denial shows the asking toast and asks again, which the next answer needs.
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("يرجى السماح للصلاحيات لمتابعة أستخدام التطبيق", ShadowToast.getTextOfLatestToast());
        // Granted in the shadow too, so the activity's own permission check passes after the
        // granted answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppHost.STORAGE);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        ListView list = activity.findViewById(R.id.listview1);
        assertTrue(AppHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4));
    }

    @Test
    public void permissionDeniedThreeTimesGivesTheLastToast() throws Exception {
        MainActivity activity = AppHost.start(MainActivity.class, false);
        answer(activity, PackageManager.PERMISSION_DENIED);
        answer(activity, PackageManager.PERMISSION_DENIED);
        // Two denials give two toasts; the third gives the closing toast and no further request or
        // feed.
        assertEquals(2, ShadowToast.shownToastCount());
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("حسنا يبدو أنك لاتود أستخدام التطبيق", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(((ListView) activity.findViewById(R.id.listview1)).getAdapter());
    }

    /**
     * Counts every dialog shown so far whose views contain the welcome heading text.
     */
    private static int welcomes() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (AppHost.texts(dialog.getWindow().getDecorView()).contains("رسالة الادارة")) count++;
        }
        return count;
    }

    @Test
    public void welcomeShowsOnTheFirstStartOnly() throws Exception {
        AppHost.start(MainActivity.class, true);
        assertEquals(1, welcomes());
        // The first start leaves a Welcome folder in the package data folder, and the second start
        // shows no second welcome.
        assertTrue(new File(FileUtil.getPackageDataDir(app), "Welcome").isDirectory());
        AppHost.start(MainActivity.class, true);
        assertEquals(1, welcomes());
    }

    @Test
    public void signedInDrawerShowsTheNameAndSignsOut() throws Exception {
        app.getSharedPreferences("ssss", Context.MODE_PRIVATE).edit().putString("ssss", "Ali").commit();
        MainActivity activity = AppHost.start(MainActivity.class, true);
        View nav = activity.findViewById(R.id._nav_view);
        // When signed in, the drawer header shows the stored name and button2 becomes the sign-out
        // button.
        assertEquals("Ali", ((TextView) nav.findViewById(R.id.textview2)).getText().toString());
        Button button2 = nav.findViewById(R.id.button2);
        assertEquals("تسجيل الخروج", button2.getText().toString());
        button2.performClick();
        // Signing out removes the name, stores "out" under signout, restarts the main screen and
        // finishes this one.
        assertFalse(app.getSharedPreferences("ssss", Context.MODE_PRIVATE).contains("ssss"));
        assertEquals("out", app.getSharedPreferences("signout", Context.MODE_PRIVATE).getString("signout", ""));
        assertOpens(MainActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerButtonsOpenTheirTargetsAndBackClosesTheDrawerFirst() throws Exception {
        MainActivity activity = AppHost.start(MainActivity.class, true);
        View nav = activity.findViewById(R.id._nav_view);
        DrawerLayout drawer = activity.findViewById(R.id._drawer);
        // When not signed in, the same button opens the login screen.
        nav.findViewById(R.id.button2).performClick();
        assertOpens(LoginCardLight.class);
        // Opened without animation so the drawer is open at once. The close that follows the click
        // on butt is animated, and settle plays it out.
        drawer.openDrawer(Gravity.START, false);
        nav.findViewById(R.id.butt).performClick();
        assertOpens(AnimeliActivity.class);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        nav.findViewById(R.id.button3).performClick();
        assertOpens(NewdActivity.class);
        nav.findViewById(R.id.button5).performClick();
        assertOpens(HomeActivity.class);
        drawer.openDrawer(Gravity.START, false);
        // Back with the drawer open closes the drawer instead of leaving the screen.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());
        nav.findViewById(R.id.button1).performClick();
        assertOpens(MainActivity.class);
        assertTrue(activity.isFinishing());
    }

    /**
     * Clicks the first visible view showing the label; a missing label fails with a
     * NullPointerException.
     */
    private static void click(Activity activity, String label) {
        AppHost.withText(activity.getWindow().getDecorView(), label).performClick();
    }

    @Test
    public void layoutHandlersDoWhatTheirBodiesSay() throws Exception {
        MainActivity activity = AppHost.start(MainActivity.class, true);
        click(activity, "الأخبار");
        assertOpens(NewsActivity.class);
        click(activity, "حسب الموسم");
        assertOpens(SeasonActivity.class);
        click(activity, "آخر الأنميات");
        assertOpens(LastActivity.class);
        click(activity, "حسب النوع");
        assertOpens(TypeActivity.class);
        click(activity, "تيليجرام");
        // That label's intent carries a Uri made of a single space.
        assertEquals(Uri.parse(" "), nextStarted().getData());
        ((ViewGroup) activity.findViewById(R.id.linear2)).getChildAt(0).performClick();
        click(activity, "تجربة");
        // After the first child of linear2 is clicked, the test label starts nothing.
        assertNull(nextStarted());

        click(activity, "شارك التطبيق");
        Intent chooser = nextStarted();
        // Sharing goes through a chooser that wraps the text intent, whose text runs the message
        // straight into the store link with no space.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("تطبيق Okanime افضل تطبيق لمشاهدة الانمي بدون حجبhttp://play.google.com/store/apps/details?id=com.brivelin.okanime",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // No market app: the store's web page opens instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities makes an intent with no matching activity fail to start. Only this http
        // intent is given a match, through the entry built below.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.brivelin.okanime"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        click(activity, "قيم التطبيق");
        assertEquals(web.getData(), nextStarted().getData());
    }

    @Test
    public void tappingAFeedRowStoresItsCategoryAndOpensInfo() throws Exception {
        MainActivity activity = AppHost.start(MainActivity.class, true);
        ListView list = activity.findViewById(R.id.listview1);
        assertTrue(AppHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        View row = list.getChildAt(1);
        // Each of the five views in the second row must store its category, 12, under catid in shr
        // and open the info screen. The preferences are cleared first, so every click has to write
        // the value again.
        for (int id : new int[] {R.id.linear3, R.id.linear6, R.id.linear5, R.id.linear1, R.id.imageview1}) {
            app.getSharedPreferences("shr", Context.MODE_PRIVATE).edit().clear().commit();
            row.findViewById(id).performClick();
            assertEquals("12", app.getSharedPreferences("shr", Context.MODE_PRIVATE).getString("catid", ""));
            assertOpens(InfoActivity.class);
        }
    }

    @Test
    public void newShortcutIsPublishedAndOpensMainActivity() throws Exception {
        // Shortbread publishes once per process, and Robolectric keeps static fields between the tests of a sandbox.
        java.lang.reflect.Field published = shortbread.Shortbread.class.getDeclaredField("shortcutsSet");
        published.setAccessible(true);
        // Setting the private flag back to false lets the direct onCreate call below publish
        // again.
        published.setBoolean(null, false);
        ((SnoApp) app).onCreate();
        List<ShortcutInfo> shortcuts = app.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        // Expects exactly one dynamic shortcut, with id new, whose intent opens the main screen;
        // launching with it gives the same title as the feed.
        assertEquals(1, shortcuts.size());
        assertEquals("new", shortcuts.get(0).getId());
        assertEquals("أحدث الحلقات المضافة", shortcuts.get(0).getShortLabel().toString());
        Intent intent = shortcuts.get(0).getIntent();
        assertEquals(new ComponentName(app, MainActivity.class), intent.getComponent());
        assertEquals("أحدث الحلقات المضافة", org.robolectric.Robolectric.buildActivity(MainActivity.class, intent).setup().get().getTitle().toString());
    }
}
