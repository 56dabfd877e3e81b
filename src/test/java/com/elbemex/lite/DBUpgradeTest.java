/*
 * Builds a version-1 database file by hand before the app touches it. It then starts MainTab and
 * reads the first row from the history tab's list to check that the app's upgrade kept the old
 * values and filled the new columns with defaults.
 */
package com.elbemex.lite;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.elbemex.lite.activity.MainTab;
import com.elbemex.lite.activity.TabFragment3;
import com.elbemex.lite.container.History_Container;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A database of version 1 (history without type, stress, note, tag) is upgraded when the app starts. */
@RunWith(RobolectricTestRunner.class)
public class DBUpgradeTest {
    @Test
    public void versionOneHistoryGetsNewColumns() throws Exception {
        // Clears the DB adapter and the login, so the app opens the database afresh and meets the
        // old file made here.
        Device.newProcess();
        Context context = RuntimeEnvironment.getApplication();
        // The databases directory may not exist yet in a fresh sandbox, and openOrCreateDatabase
        // does not create missing parent directories.
        context.getDatabasePath("ElbeMex.db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("ElbeMex.db"), null);
        old.execSQL("create table history (pk integer primary key autoincrement, date varchar(64), "
                + "max_hr integer default 0, min_hr integer default 0, avg_hr integer default 0)");
        ContentValues v = new ContentValues();
        v.put("date", "2015-03-01 07:15 AM");
        v.put("max_hr", 80);
        v.put("min_hr", 60);
        v.put("avg_hr", 70);
        old.insert("history", null, v);
        // Marks the file as version 1, so the app sees an older schema when it opens it.
        old.setVersion(1);
        old.close();

        ActivityController<MainTab> controller = Robolectric.buildActivity(MainTab.class).setup();
        ListView list = null;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments())
            if (f instanceof TabFragment3)
                list = f.getView().findViewById(R.id.history_listview);
        History_Container row = (History_Container) list.getAdapter().getItem(0);
        assertEquals(70, row.avg_hr);
        // The old row gains type HR, stress 0 and an empty note only through the app's upgrade.
        assertEquals("HR", row.type);
        assertEquals(0f, row.stress, 0f);
        assertEquals("", row.note);
        controller.pause().stop().destroy();
    }
}
