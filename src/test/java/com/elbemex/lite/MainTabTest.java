/*
 * Starts MainTab through Robolectric's full lifecycle and checks what the user sees: launch
 * counting and the rating prompt (both kept in the apprater preferences), tab and drawer
 * navigation, login through an activity result, logout, and the exit question on Back. Each
 * start() is recorded, so @After can destroy every activity a test created, since several tests
 * start MainTab more than once. Device.newProcess clears the DB adapter and LoginInfo so that
 * neither carries over between tests.
 */
package com.elbemex.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elbemex.lite.activity.MainTab;
import com.elbemex.lite.activity.ReviewDialog;
import com.elbemex.lite.db.DB;
import com.elbemex.lite.db.DBAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** MainTab as Android starts it: start-up, tabs and drawer, review prompt, login, logout, Back. */
@RunWith(RobolectricTestRunner.class)
public class MainTabTest {
    /**
     * Holds every controller made by start(), so end() can destroy all of them.
     */
    private final List<ActivityController<MainTab>> started = new ArrayList<>();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() throws Exception {
        Device.newProcess();
    }

    @After
    public void end() {
        for (ActivityController<MainTab> controller : started)
            controller.pause().stop().destroy();
    }

    private MainTab start() {
        ActivityController<MainTab> controller = Robolectric.buildActivity(MainTab.class).setup();
        started.add(controller);
        return controller.get();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("apprater", 0);
    }

    /**
     * Counts the dialogs of that type shown so far in this test, including dismissed ones. Tests
     * compare the count before and after a start to see whether that start showed one.
     */
    private static int shown(Class<? extends Dialog> type) {
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            n += type.isInstance(dialog) ? 1 : 0;
        return n;
    }

    /**
     * Counts rows through the app's own DB, so the check sees what the app stored. The table name
     * is spliced into the SQL, so only fixed names are passed in.
     */
    private static int count(String table) {
        DB db = DB.GetInstance();
        db.open();
        Cursor c = db.rawQuery("select count(*) from " + table, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /**
     * Logged in means the login panel is hidden and the member panel and logout entry are shown,
     * with the stored name.
     */
    private static void assertLoggedIn(MainTab tab, String name) {
        assertEquals(View.GONE, tab.findViewById(R.id.user_layout).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.member_layout).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.left_menu_logout_layout).getVisibility());
        assertEquals(name, ((TextView) tab.findViewById(R.id.userName)).getText().toString());
    }

    private static void assertLoggedOut(MainTab tab) {
        assertEquals(View.VISIBLE, tab.findViewById(R.id.user_layout).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.member_layout).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.left_menu_logout_layout).getVisibility());
    }

    /**
     * Writes a login row as the app would have saved it. It sets an adapter first when none is
     * held, because this runs before any activity exists.
     */
    private void storeLogin(String name, String id) {
        DB db = DB.GetInstance();
        if (!db.BeingADP())
            db.SetDBADP(new DBAdapter(context));
        db.open();
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("gender", 1);
        v.put("age", 40);
        v.put("id", id);
        db.Insert("login", v);
        db.close();
    }

    @Test
    public void startUpCountsLaunchAndShowsStoredLogin() {
        MainTab tab = start();
        // The first shown dialog is the startup progress dialog, and it has closed by the time
        // setup ends.
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertFalse(waiting.isShowing());
        // Each start adds one to launch_count, and a count of 1 does not bring up the rating
        // prompt.
        assertEquals(1, prefs().getLong("launch_count", 0));
        assertEquals(0, shown(ReviewDialog.class));
        assertLoggedOut(tab);
        assertEquals(0, ((ViewPager) tab.findViewById(R.id.viewpager)).getCurrentItem());

        // The second start finds the stored row and fills LoginInfo from it.
        storeLogin("Bo Berg", "4711");
        tab = start();
        assertEquals(2, prefs().getLong("launch_count", 0));
        assertLoggedIn(tab, "Bo Berg");
        assertEquals("4711", LoginInfo.getInstance().getId());
    }

    /**
     * The selected tab has white text and a visible mark. The others have gray text and INVISIBLE
     * marks rather than GONE ones, so they still take up space.
     */
    private static void assertTab(MainTab tab, int page) {
        int[] buttons = { R.id.tab_menu1, R.id.tab_menu2, R.id.tab_menu3 };
        int[] marks = { R.id.first_tab, R.id.second_tab, R.id.third_tab };
        assertEquals(page, ((ViewPager) tab.findViewById(R.id.viewpager)).getCurrentItem());
        for (int i = 0; i < 3; i++) {
            int colour = tab.getResources().getColor(i == page ? R.color.colorWhite : R.color.colorGray2);
            assertEquals(colour, ((Button) tab.findViewById(buttons[i])).getCurrentTextColor());
            assertEquals(i == page ? View.VISIBLE : View.INVISIBLE, tab.findViewById(marks[i]).getVisibility());
        }
    }

    /**
     * DrawerLayout settles by scrolling, so computeScroll is called by hand for 100 steps of 16 ms
     * (1.6 s in all) to finish opening or closing.
     */
    private static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 100; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void tabsAndDrawerSwitchPages() {
        MainTab tab = start();
        tab.findViewById(R.id.tab_menu2).performClick();
        assertTab(tab, 1);
        tab.findViewById(R.id.tab_menu3).performClick();
        assertTab(tab, 2);
        // The drawer entries map measure, history and help to pages 0, 1 and 2.
        tab.findViewById(R.id.left_menu_measure).performClick();
        assertTab(tab, 0);
        tab.findViewById(R.id.left_menu_help).performClick();
        assertTab(tab, 2);
        tab.findViewById(R.id.left_menu_history).performClick();
        assertTab(tab, 1);
        tab.findViewById(R.id.tab_menu1).performClick();
        assertTab(tab, 0);
        ((ViewPager) tab.findViewById(R.id.viewpager)).setCurrentItem(1, true);   // as a swipe ends
        assertTab(tab, 1);

        DrawerLayout drawer = tab.findViewById(R.id.drawerLayout);
        // The toolbar's left button toggles the drawer: the first click opens it and the second
        // closes it.
        tab.findViewById(R.id.navi_leftMore).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        tab.findViewById(R.id.navi_leftMore).performClick();
        settle(drawer);
        // isDrawerVisible is false only when the drawer is fully off screen, a stricter check than
        // isDrawerOpen.
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
    }

    /**
     * Seeds the launch count and the first-launch time, starts MainTab, and returns the newest
     * prompt if that start showed one, otherwise null. 86400000 ms is one day, so 4 days ago is
     * now minus 345600000 ms.
     */
    private ReviewDialog reviewPrompt(long launches, long firstLaunchDaysAgo) {
        prefs().edit().putLong("launch_count", launches)
                .putLong("date_firstlaunch", System.currentTimeMillis() - firstLaunchDaysAgo * 86400000L).commit();
        int before = shown(ReviewDialog.class);
        start();
        if (shown(ReviewDialog.class) == before)
            return null;
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches from the end. The count check above guarantees a match, so the loop needs no
        // bound.
        for (int i = dialogs.size() - 1; ; i--)
            if (dialogs.get(i) instanceof ReviewDialog)
                return (ReviewDialog) dialogs.get(i);
    }

    @Test
    public void reviewPromptOpensStoreAndStopsForGood() {
        // Seeded with 6 launches and a first launch 4 days back, a start shows the prompt.
        ReviewDialog dialog = reviewPrompt(6, 4);
        assertNotNull(dialog);
        dialog.findViewById(R.id.go_review).performClick();
        Intent store = shadowOf(started.get(0).get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.elbemex.lite", store.getDataString());
        assertFalse(dialog.isShowing());

        // Once the store button has been used, even 20 launches over 30 days no longer bring the
        // prompt back.
        assertEquals(null, reviewPrompt(20, 30));
    }

    @Test
    public void reviewWithoutStoreAppStillStopsThePrompt() {
        // checkActivities(true) makes startActivity fail when no activity resolves the intent, as
        // on a device without a store app; the button must still stop the prompt.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ReviewDialog dialog = reviewPrompt(6, 4);
        dialog.findViewById(R.id.go_review).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(prefs().getBoolean("dontshowagain", false));
    }

    @Test
    public void reviewLaterRestartsTheDays() {
        // 5 launches, or only 2 days since the first launch, are not enough for the prompt.
        assertEquals(null, reviewPrompt(5, 4));
        assertEquals(null, reviewPrompt(6, 2));
        ReviewDialog dialog = reviewPrompt(6, 4);
        assertNotNull(dialog);
        dialog.findViewById(R.id.later_review).performClick();
        assertFalse(dialog.isShowing());
        // Later moves the first-launch time to now, so the day count starts over while the launch
        // count is kept.
        assertEquals(System.currentTimeMillis(), prefs().getLong("date_firstlaunch", 0), 5000);
        // The prompt's own start raised the count to 7 and this start to 8. With the days
        // restarted, that start shows no prompt.
        assertEquals(8, startAndCount());
    }

    /**
     * Starts once more, asserts that no prompt appeared, and returns the launch count afterwards.
     */
    private long startAndCount() {
        int before = shown(ReviewDialog.class);
        start();
        assertEquals(before, shown(ReviewDialog.class));
        return prefs().getLong("launch_count", 0);
    }

    /**
     * The extras that a successful sign-in result carries back: id, name, gender as a word, and
     * birthday.
     */
    private static Intent profile(String id, String name, String gender, String birthday) {
        return new Intent().putExtra("id", id).putExtra("name", name).putExtra("gender", gender)
                .putExtra("birthday", birthday);
    }

    @Test
    public void facebookLoginSavesAndShowsProfile() {
        MainTab tab = start();
        // The login button starts an activity for result. The test answers that request itself,
        // without ever running the sign-in activity.
        tab.findViewById(R.id.login_button).performClick();
        Intent signIn = shadowOf(tab).getNextStartedActivityForResult().intent;
        // A cancelled result must leave the screen logged out and store no row.
        shadowOf(tab).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertLoggedOut(tab);
        assertEquals(0, count("login"));

        tab.findViewById(R.id.login_button).performClick();
        signIn = shadowOf(tab).getNextStartedActivityForResult().intent;
        shadowOf(tab).receiveResult(signIn, Activity.RESULT_OK, profile("1001", "Ann Lee", "female", "05/17/1990"));
        shadowOf(Looper.getMainLooper()).idle();

        assertLoggedIn(tab, "Ann Lee");
        LoginInfo info = LoginInfo.getInstance();
        assertEquals("1001", info.getId());
        // The word female is stored as gender 2.
        assertEquals(2, info.getGender());
        // Age comes from the birth year alone, so it is the current year minus the birth year
        // whatever the day.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1990, info.getAge());
        DB db = DB.GetInstance();
        db.open();
        Cursor c = db.rawQuery("select name, gender, age, id from login", null);
        assertTrue(c.moveToFirst());
        assertEquals("Ann Lee", c.getString(0));
        assertEquals(2, c.getInt(1));
        assertEquals("1001", c.getString(3));
        c.close();
    }

    @Test
    public void logoutDeletesLoginAndShowsLoginButton() {
        storeLogin("Bo Berg", "4711");
        MainTab tab = start();
        assertLoggedIn(tab, "Bo Berg");
        // The logout entry is clicked without opening the drawer first. The fresh start below
        // shows the row is gone from the database, not just from the screen.
        tab.findViewById(R.id.left_menu_logout).performClick();

        assertLoggedOut(tab);
        assertEquals(0, count("login"));
        assertEquals("", LoginInfo.getInstance().getId());
        assertLoggedOut(start());
    }

    @Test
    public void backAsksBeforeExit() {
        MainTab tab = start();
        // onKeyDown is called directly with Back, as the activity would receive it.
        tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(tab.getString(R.string.str_exit), shadowOf(ask).getMessage().toString());
        // The negative button keeps the app running, so the process must not have been killed.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The positive button ends the app by killing its own process, which ShadowProcess records
        // instead of carrying out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
