/*
 * Exercises the history tab inside MainTab. Each test seeds rows through the app's DB singleton,
 * then start() launches the activity, finds the TabFragment3 view and selects the second tab. The
 * test then drives the list, the detail pane and the toolbar buttons, and checks views and stored
 * rows. @Before resets shared state and sets a fresh DBAdapter, because save opens the DB before
 * any activity exists. @After destroys the controller made by start(), so every test calls start.
 */
package com.elbemex.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elbemex.lite.activity.MainTab;
import com.elbemex.lite.activity.TabFragment3;
import com.elbemex.lite.container.History_Container;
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

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

/** The history tab: list and paging, refresh, detail, save note, delete, share, leaving detail. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTabTest {
    /**
     * All four fields are set by start() and read by the helpers; they stay null until then.
     */
    private ActivityController<MainTab> controller;
    private MainTab tab;
    private View root;
    private ListView list;

    @Before
    public void newProcess() throws Exception {
        Device.newProcess();
        // save runs before start(), so the adapter must exist before the activity would create
        // one.
        DB.GetInstance().SetDBADP(new DBAdapter(RuntimeEnvironment.getApplication()));
    }

    @After
    public void end() {
        controller.pause().stop().destroy();
    }

    private void start() {
        controller = Robolectric.buildActivity(MainTab.class).setup();
        tab = controller.get();
        // The pager keeps the page next to the current one, so the history fragment already has a
        // view before its tab is selected.
        for (Fragment f : tab.getSupportFragmentManager().getFragments())
            if (f instanceof TabFragment3)
                root = f.getView();
        list = root.findViewById(R.id.history_listview);
        // Makes the history page current before the test uses it, as a user would.
        tab.findViewById(R.id.tab_menu2).performClick();
    }

    /** Saves a history row through the app's DB, as the measure tab does. */
    private static void save(String type, int min, int max, int avg, float stress) {
        DB db = DB.GetInstance();
        db.open();
        ContentValues v = new ContentValues();
        v.put("date", "2026-12-16 09:30 AM");
        v.put("type", type);
        v.put("min_hr", min);
        v.put("max_hr", max);
        v.put("avg_hr", avg);
        v.put("stress", stress);
        db.Insert("history", v);
        db.close();
    }

    private History_Container item(int position) {
        return (History_Container) list.getAdapter().getItem(position);
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void open(int position) {
        // Builds a fresh row view for the position and clicks it, which calls the list's item
        // click listener with an id equal to the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void idle() {
        // Advances the looper clock by 100 ms and runs everything posted within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void listShowsNewestFirstPagesAndRefreshes() throws Exception {
        // Even values of i save HR rows and odd values save ST rows. avg_hr equals i, so the
        // newest row has 120.
        for (int i = 1; i <= 120; i++)
            save(i % 2 == 0 ? "HR" : "ST", 60, 90, i, 30f);
        start();
        // Only the first page of 50 rows is loaded at start.
        assertEquals(50, list.getAdapter().getCount());
        assertEquals(120, item(0).avg_hr);
        View row = list.getAdapter().getView(0, null, list);
        // The newest row's list_pk label reads 50, the size of the loaded page, not 120.
        assertEquals("50", ((TextView) row.findViewById(R.id.list_pk)).getText().toString());
        assertEquals(tab.getString(R.string.list_heart_rate_title) + " : 120",
                ((TextView) row.findViewById(R.id.list_hr)).getText().toString());
        // Row 1 holds avg 119, an odd i, so its type is ST and it shows the stress icon.
        ImageView type = list.getAdapter().getView(1, null, list).findViewById(R.id.list_type);
        assertEquals(R.drawable.stress, shadowOf(type.getDrawable()).getCreatedFromResId());

        // Each scroll to the end loads up to 50 more rows: first 100, then the last 20 for 120.
        scrollToEnd(list);
        assertEquals(100, list.getAdapter().getCount());
        // Row 50 is the 51st newest row, with avg 120 - 50 = 70.
        assertEquals(70, item(50).avg_hr);
        scrollToEnd(list);
        assertEquals(120, list.getAdapter().getCount());
        assertEquals(1, item(119).avg_hr);

        save("HR", 60, 90, 121, 0f);
        // SwipeRefreshLayout keeps its refresh listener private, so the test reads it by
        // reflection and calls it directly instead of faking a swipe.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(root.findViewById(R.id.list_layout))).onRefresh();
        // A refresh reloads only the first page, which now starts with the row saved with avg 121.
        assertEquals(50, list.getAdapter().getCount());
        assertEquals(121, item(0).avg_hr);
    }

    /** The list's own scroll callback, as AbsListView calls it when the last rows come into view. */
    private static void scrollToEnd(ListView list) {
        // Reports the last 10 rows as visible, with the first visible row at total - 10 (for
        // example 40 of 50). That position is the one that triggers the next page.
        int total = list.getAdapter().getCount();
        shadowOf(list).getOnScrollListener().onScroll(list, total - 10, 10, total);
    }

    @Test
    public void detailShowsRecordAndCountsUp() throws Exception {
        // The ST row is saved second, so it is the newest and sits at position 0.
        save("HR", 61, 88, 74, 0f);
        save("ST", 65, 95, 80, 42.5f);
        start();
        open(0);
        // The detail pane replaces the list, and the toolbar swaps the drawer button for the save
        // button.
        assertEquals(View.VISIBLE, root.findViewById(R.id.detail_layout).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.list_layout).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.navi_leftMore).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.navi_save).getVisibility());
        assertEquals(tab.getString(R.string.measure_date) + " 2026-12-16 09:30 AM", text(R.id.detail_date));
        assertEquals(tab.getString(R.string.avg_hr) + ": 80 bpm", text(R.id.detail_avg));
        assertEquals(tab.getString(R.string.min_hr) + ": 65 bpm", text(R.id.detail_min));
        assertEquals(tab.getString(R.string.max_hr) + ": 95 bpm", text(R.id.detail_max));
        assertEquals(View.VISIBLE, root.findViewById(R.id.detail_stress_layout).getVisibility());
        // The heart-rate and stress figures count up on timers, so 1.5 s of real time passes
        // before their final values are read.
        Device.pass(1500);
        assertEquals("80", text(R.id.text_hr));
        assertEquals("42.5%", text(R.id.detail_stress));

        // Selects the history tab again and opens the older HR row, whose detail hides the stress
        // section.
        tab.findViewById(R.id.tab_menu2).performClick();
        open(1);
        assertEquals(View.GONE, root.findViewById(R.id.detail_stress_layout).getVisibility());
        Device.pass(1500);
        assertEquals("74", text(R.id.text_hr));
    }

    @Test
    public void saveStoresTheNote() {
        save("HR", 60, 80, 70, 0f);
        start();
        open(0);
        ((TextView) root.findViewById(R.id.detail_note)).setText("after a run");
        tab.findViewById(R.id.navi_save).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.detail_layout).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.navi_leftMore).getVisibility());

        DB db = DB.GetInstance();
        db.open();
        Cursor c = db.rawQuery("select note from history", null);
        assertTrue(c.moveToFirst());
        assertEquals("after a run", c.getString(0));
        c.close();
        ((TextView) root.findViewById(R.id.detail_note)).setText("");
        open(0);
        assertEquals("after a run", text(R.id.detail_note));
    }

    /**
     * Clicks the toolbar delete button, checks the confirmation text and answers with OK or
     * Cancel; idle lets the list reload before the counts are read.
     */
    private void delete(boolean ok) {
        tab.findViewById(R.id.navi_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(tab.getString(R.string.strDeleteconfirm), shadowOf(confirm).getMessage().toString());
        confirm.getButton(ok ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    @Test
    public void deleteAsksAndRemovesEvenTheLastRow() {
        save("HR", 60, 80, 70, 0f);
        save("HR", 60, 80, 75, 0f);
        start();
        open(0);
        delete(false);
        assertEquals(2, list.getAdapter().getCount());
        delete(true);
        // Deleting from the detail pane removes the newest row (avg 75) and returns to the list.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(70, item(0).avg_hr);
        assertEquals(View.VISIBLE, root.findViewById(R.id.list_layout).getVisibility());

        open(0);
        delete(true);
        assertEquals(0, list.getAdapter().getCount());
        // Checking the ListView's children as well as the adapter catches rows that are still
        // drawn after the data is gone.
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void shareStoresScreenshotAndOffersIt() throws Exception {
        save("ST", 60, 80, 70, 20f);
        start();
        open(0);
        // Lets the detail pane's posted work run before sharing.
        idle();
        tab.findViewById(R.id.navi_share).performClick();

        Intent chooser = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream extra is a file URI, so its path names the stored screenshot.
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        try (FileInputStream in = new FileInputStream(file)) {
            // A JPEG file starts with the bytes FF D8, so these two reads show the screenshot was
            // written as a JPEG.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        assertEquals(View.VISIBLE, root.findViewById(R.id.detail_layout).getVisibility());
    }

    @Test
    public void backOrAnotherTabLeavesDetail() {
        save("HR", 60, 80, 70, 0f);
        start();
        open(0);
        // The startup progress dialog is also an AlertDialog, so a latest dialog always exists. It
        // must not be showing, which means Back in the detail pane raised no exit question.
        tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());   // no exit question
        assertEquals(View.GONE, root.findViewById(R.id.detail_layout).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.navi_leftMore).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.navi_save).getVisibility());

        // Both other tabs are tried, each time after reopening the detail pane from the history
        // tab.
        for (int other : new int[] { R.id.tab_menu1, R.id.tab_menu3 }) {
            tab.findViewById(R.id.tab_menu2).performClick();
            open(0);
            tab.findViewById(other).performClick();
            assertEquals(View.GONE, root.findViewById(R.id.detail_layout).getVisibility());
            assertEquals(View.VISIBLE, root.findViewById(R.id.list_layout).getVisibility());
            assertEquals(View.GONE, tab.findViewById(R.id.navi_share).getVisibility());
        }
    }
}
