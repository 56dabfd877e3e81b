/*
 * Exercises MainActivity, History and Help. start builds each screen under Robolectric and records
 * its controller, so end can destroy all of them. MainActivity's run is driven by a Device on its
 * decor view and checked through its countdown label, its popup and the history table. The history
 * test fills the table through save before History starts. The help test reads pages from Help's
 * pager and from MainTab's help tab, including after recreation.
 */
package com.elbemex.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elbemex.lite.activity.Help;
import com.elbemex.lite.activity.History;
import com.elbemex.lite.activity.MainActivity;
import com.elbemex.lite.activity.MainTab;
import com.elbemex.lite.activity.TabFragment2;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The older version's screens: MainActivity (by explicit intent), History and Help. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    /**
     * Every controller built by start, destroyed in start order after each test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void newProcess() throws Exception {
        Device.newProcess();
        // The DB singleton gets its adapter here because save and count use it before any screen
        // has started, or without one.
        DB.GetInstance().SetDBADP(new DBAdapter(RuntimeEnvironment.getApplication()));
    }

    @After
    public void end() {
        for (ActivityController<?> controller : started)
            controller.pause().stop().destroy();
    }

    private <T extends android.app.Activity> T start(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        started.add(controller);
        return controller.get();
    }

    private static int count() {
        DB db = DB.GetInstance();
        db.open();
        Cursor c = db.rawQuery("select count(*) from history", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void mainActivityCountsDownShowsAverageAndSaves() throws Exception {
        MainActivity main = start(MainActivity.class);
        Device device = new Device(main.getWindow().getDecorView());
        TextView second = main.findViewById(R.id.text_second);
        main.findViewById(R.id.main_start).performClick();
        assertEquals("torch", device.flashMode());
        assertTrue(device.pulse(72, 20000, () -> device.surface.getState() == 200));

        StringBuilder shown = new StringBuilder(second.getText());
        // Whenever the label's first character differs from the last one recorded, its text is
        // appended; the wait ends when the state reaches 300.
        assertTrue(device.pulse(72, 10000, () -> {
            if (shown.charAt(shown.length() - 1) != second.getText().charAt(0))
                shown.append(second.getText());
            return device.surface.getState() == 300;
        }));
        // So the countdown must show 7 down to 0, each digit once; this holds only while the label
        // shows one digit at a time.
        assertEquals("76543210", shown.toString());
        assertEquals("off", device.flashMode());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_start).getVisibility());

        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        String text = ((TextView) popup.findViewById(R.id.popup_text)).getText().toString();
        String prefix = main.getString(R.string.alert1) + " ";
        assertTrue(text, text.startsWith(prefix) && text.endsWith(main.getString(R.string.alert2)));
        // The average is what follows alert1 and a space, with the digits kept; it must be within
        // 6 of 72.
        int avg = Integer.parseInt(text.substring(prefix.length()).replaceAll("\\D", ""));
        assertEquals(72, avg, 6);

        DB db = DB.GetInstance();
        db.open();
        Cursor c = db.rawQuery("select date, min_hr, max_hr, avg_hr, type from history", null);
        assertTrue(c.moveToFirst());
        // The date is saved as a four-digit year, a two-digit month and day, then hours, minutes
        // and an AM or PM marker.
        assertTrue(c.getString(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d [AP]M"));
        assertTrue(c.getInt(1) <= avg && avg <= c.getInt(2));
        assertEquals(avg, c.getInt(3));
        assertEquals("HR", c.getString(4));
        c.close();
        // 3300 ms later the popup must be gone.
        Device.pass(3300);
        assertFalse(popup.isShowing());

        main.findViewById(R.id.main_start).performClick();
        // A second start must reach state 100 within 2 s; stop then sets state 300 at once, with
        // the torch off and the start button back.
        assertTrue(device.pulse(72, 2000, () -> device.surface.getState() == 100));
        main.findViewById(R.id.main_stop).performClick();
        assertEquals(300, device.surface.getState());
        assertEquals("off", device.flashMode());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_start).getVisibility());
    }

    @Test
    public void mainActivityOpensHistoryAndHelp() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.navi_history).performClick();
        // getNextStartedActivity removes the intent it returns, so the second call sees only the
        // help intent.
        assertEquals(History.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.navi_help).performClick();
        assertEquals(Help.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static void save(int avg) {
        DB db = DB.GetInstance();
        db.open();
        ContentValues v = new ContentValues();
        // The day's last digit is avg % 10: 61, 72 and 83 give 1, 2 and 3, so the highest average
        // also has the latest date.
        v.put("date", "2026-12-0" + avg % 10 + " 08:00 AM");
        // min and max are avg minus and plus 5, so the 72 row shows a min of 67.
        v.put("min_hr", avg - 5);
        v.put("max_hr", avg + 5);
        v.put("avg_hr", avg);
        db.Insert("history", v);
        db.close();
    }

    @Test
    public void historySelectsShowsAndDeletesCheckedRows() {
        save(61);
        save(72);
        save(83);
        History history = start(History.class);
        ListView list = history.findViewById(R.id.history_listview);
        TextView avg = history.findViewById(R.id.history_avg);
        assertEquals(3, list.getAdapter().getCount());
        // Before any click, the labels show the 83 row, the one saved last.
        assertEquals(history.getString(R.string.avg_hr) + ": 83 bpm", avg.getText().toString());

        // The row view for position 1 is built straight from the adapter, not taken from the list;
        // by the asserts, its click and its checkbox still reach History.
        View second = list.getAdapter().getView(1, null, list);
        second.performClick();
        assertEquals(history.getString(R.string.avg_hr) + ": 72 bpm", avg.getText().toString());
        assertEquals(history.getString(R.string.min_hr) + ": 67 bpm",
                ((TextView) history.findViewById(R.id.history_min)).getText().toString());

        ((CheckBox) second.findViewById(R.id.list_check)).setChecked(true);
        // Delete removes only checked rows, from the table and from the adapter alike.
        history.findViewById(R.id.history_delete).performClick();
        assertEquals(2, count());
        assertEquals(2, list.getAdapter().getCount());

        ((CheckBox) history.findViewById(R.id.history_check_all)).setChecked(true);
        // After check-all, delete empties both.
        history.findViewById(R.id.history_delete).performClick();
        assertEquals(0, count());
        assertEquals(0, list.getAdapter().getCount());
    }

    private static String page(ViewPager pager) {
        // Idling the main looper first lets pending fragment and page changes finish.
        shadowOf(Looper.getMainLooper()).idle();
        View view = ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
        // The fragment's view must be a child of this very pager, so a view left from an earlier
        // pager or activity fails here.
        assertSame(pager, view.getParent());
        return ((TextView) view.findViewById(R.id.help_text)).getText().toString();
    }

    @Test
    public void helpPagesInHelpAndInTheHelpTab() {
        Help help = start(Help.class);
        ViewPager pager = help.findViewById(R.id.help_pager);
        // Five pages; setCurrentItem is zero-based, so item 4 shows page05.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(help.getString(R.string.help_page01), page(pager));
        pager.setCurrentItem(4);
        assertEquals(help.getString(R.string.help_page05), page(pager));

        MainTab tab = start(MainTab.class);
        View root = helpTab(tab);
        pager = root.findViewById(R.id.help_pager);
        pager.setCurrentItem(2);
        assertEquals(tab.getString(R.string.help_page03), page(pager));
        int[] marks = { R.id.help_page01, R.id.help_page02, R.id.help_page03, R.id.help_page04, R.id.help_page05 };
        for (int i = 0; i < 5; i++) {
            ImageView mark = root.findViewById(marks[i]);
            // By this assert, the current page's mark uses pager_off and the four others use
            // pager_on.
            assertEquals(i == 2 ? R.drawable.pager_off : R.drawable.pager_on, shadowOf(mark.getDrawable()).getCreatedFromResId());
        }

        // The activity made again (fragments and page restored): the help tab's new pager shows them.
        started.get(1).recreate();
        // Index 1 is MainTab's controller because Help was started first; recreate replaces the
        // activity, so it is fetched again.
        tab = (MainTab) started.get(1).get();
        assertEquals(tab.getString(R.string.help_page03), page(helpTab(tab).findViewById(R.id.help_pager)));
    }

    private static View helpTab(MainTab tab) {
        // The help tab opens through tab_menu3, and its view is TabFragment2's; the method returns
        // null when that fragment is not attached.
        tab.findViewById(R.id.tab_menu3).performClick();
        for (Fragment f : tab.getSupportFragmentManager().getFragments())
            if (f instanceof TabFragment2)
                return f.getView();
        return null;
    }
}
