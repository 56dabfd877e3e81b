/*
 * Drives the measure tab end to end under Robolectric. Each test builds a fresh MainTab, takes
 * TabFragment1's view as root and builds a Device on it, which feeds pulse intervals and reports
 * the flash mode and the surface state. Runs click the start, stop and stress controls, then wait
 * in device.pulse until a given surface state or a showing ResultDialog appears. They then check
 * the dialog's figures, the tab's labels, the history tab's list and the history table, through
 * the helpers fragment, result, bpm and rows. The last three tests call HRSign, HRRevision and
 * StressModule directly, without the camera path.
 */
package com.elbemex.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elbemex.lite.activity.MainTab;
import com.elbemex.lite.activity.ResultDialog;
import com.elbemex.lite.activity.TabFragment1;
import com.elbemex.lite.activity.TabFragment3;
import com.elbemex.lite.cam.HRRevision;
import com.elbemex.lite.cam.stress.StressModule;
import com.elbemex.lite.container.History_Container;
import com.elbemex.lite.db.DB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPath;

import java.util.ArrayList;
import java.util.List;

/** The measure tab: heart rate and stress from pulse frames, through MainTab as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class MeasureTest {
    /**
     * Built fresh in start and torn down in end, so every test begins with a new MainTab.
     */
    private ActivityController<MainTab> controller;
    private MainTab tab;
    private View root;

    @Before
    public void start() throws Exception {
        // Called ahead of building MainTab in every test, the same order the other test classes
        // keep.
        Device.newProcess();
        // setup takes the activity through create, start, resume and visible, so the fragments'
        // views exist when root is read next.
        controller = Robolectric.buildActivity(MainTab.class).setup();
        tab = controller.get();
        root = fragment(TabFragment1.class).getView();
    }

    @After
    public void end() {
        controller.pause().stop().destroy();
    }

    /**
     * Returns the first attached fragment of the given class; when none is attached it fails the
     * test with an AssertionError rather than returning null.
     */
    private Fragment fragment(Class<?> type) {
        for (Fragment f : tab.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return f;
        throw new AssertionError(type + " not shown");
    }

    private static ResultDialog result() {
        // Null unless the latest dialog is a ResultDialog that is still showing, so a dismissed
        // result from an earlier run never counts as a new one; the waits below poll this.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ResultDialog && dialog.isShowing() ? (ResultDialog) dialog : null;
    }

    private static int bpm(Dialog dialog, int id) {
        String text = ((TextView) dialog.findViewById(id)).getText().toString();
        // Keeps only the digits, so a label such as "72 bpm" parses to 72; a label with no digits
        // makes parseInt throw.
        return Integer.parseInt(text.replaceAll("\\D", ""));
    }

    private static int rows(String type) {
        DB db = DB.GetInstance();
        db.open();
        // Counts history rows of one type through a bound parameter; the types used here are "HR"
        // and "ST".
        Cursor c = db.rawQuery("select count(*) from history where type = ?", new String[] { type });
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    private int heartRateRun(Device device, double bpm) throws Exception {
        // By the asserts, a click turns the flash to torch and the surface state to 100 at once;
        // pulses must then bring the state to 200 within 20 s of fed time, and a showing result
        // within 12 s more.
        root.findViewById(R.id.measure_start).performClick();
        assertEquals("torch", device.flashMode());
        assertEquals(100, device.surface.getState());
        assertTrue(device.pulse(bpm, 20000, () -> device.surface.getState() == 200));
        assertTrue(device.pulse(bpm, 12000, () -> result() != null));

        ResultDialog dialog = result();
        int avg = bpm(dialog, R.id.result_avg);
        // The average may be up to 6 bpm off the fed rate (for 72, anything from 66 to 78) and
        // must lie between the shown min and max.
        assertEquals(bpm, avg, 6);
        assertTrue(bpm(dialog, R.id.result_min) <= avg && avg <= bpm(dialog, R.id.result_max));
        // A plain heart-rate run keeps the stress row hidden; the stress test expects it visible.
        assertEquals(View.GONE, dialog.findViewById(R.id.result_stress_layout).getVisibility());
        assertEquals(bpm, Integer.parseInt(((TextView) root.findViewById(R.id.text_hr)).getText().toString()), 10);
        assertEquals("off", device.flashMode());
        assertEquals(View.VISIBLE, root.findViewById(R.id.measure_start).getVisibility());

        // The history tab's list must already hold the new run at position 0, with the same
        // average the dialog shows.
        ListView list = fragment(TabFragment3.class).getView().findViewById(R.id.history_listview);
        History_Container top = (History_Container) list.getAdapter().getItem(0);
        assertEquals("HR", top.type);
        assertEquals(avg, top.avg_hr);

        // After 3700 ms more the result dialog must have closed on its own, so the next run starts
        // with no dialog showing.
        Device.pass(3700);
        assertFalse(dialog.isShowing());
        return avg;
    }

    @Test
    public void heartRateIsMeasuredSavedAndListed() throws Exception {
        Device device = new Device(root);
        heartRateRun(device, 72);
        // The run at 95 checks that item 0 is then the newer record; the count below checks that
        // each run saved exactly once.
        heartRateRun(device, 95);
        assertEquals(2, rows("HR"));
    }

    @Test
    public void stopEndsRunWithoutResult() throws Exception {
        Device device = new Device(root);
        root.findViewById(R.id.measure_start).performClick();
        assertTrue(device.pulse(75, 20000, () -> device.surface.getState() == 200));
        root.findViewById(R.id.measure_stop).performClick();

        assertEquals("off", device.flashMode());
        assertEquals(View.VISIBLE, root.findViewById(R.id.measure_start).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.measure_stop).getVisibility());
        // Eight more seconds of pulses after stop must bring no result dialog, and no row may be
        // saved.
        assertFalse(device.pulse(75, 8000, () -> result() != null));
        assertEquals(0, rows("HR"));

        // A new start after stop begins again from state 100 with the torch on.
        root.findViewById(R.id.measure_start).performClick();
        assertEquals(100, device.surface.getState());
        assertEquals("torch", device.flashMode());
    }

    @Test
    public void stressIsChosenOnceTheCameraIsReadyAndMeasured() throws Exception {
        TextView label = root.findViewById(R.id.measure_stress_txt);
        int unselected = label.getCurrentTextColor();
        root.findViewById(R.id.measure_stress).performClick();
        assertEquals("no surface yet: ignored", unselected, label.getCurrentTextColor());

        Device device = new Device(root);
        // Once a Device is built on root, the same click selects stress, seen as a change of the
        // label's text colour.
        root.findViewById(R.id.measure_stress).performClick();
        assertNotEquals(unselected, label.getCurrentTextColor());
        root.findViewById(R.id.measure_start).performClick();
        // A stress run is given up to 40 s, twice the heart-rate wait, and must end with progress
        // at 100.
        assertTrue(device.pulse(100, 40000, () -> result() != null));

        assertEquals(100f, StressModule.getInstance().getMeasureProgress(), 0f);
        float stress = StressModule.getInstance().getStressResult();
        assertTrue(stress > 0);
        ResultDialog dialog = result();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.result_stress_layout).getVisibility());
        // The stress text is checked only after 1500 ms. String.format uses the default locale, so
        // 42.0 shows as "42.0%" here but may use a comma elsewhere.
        Device.pass(1500);
        assertEquals(String.format("%.1f%%", stress), ((TextView) dialog.findViewById(R.id.result_stress)).getText().toString());

        DB db = DB.GetInstance();
        db.open();
        // The saved ST row must hold the same stress within 0.01, and an average within 8 of the
        // fed 100 bpm.
        Cursor c = db.rawQuery("select stress, avg_hr from history where type = 'ST'", null);
        assertTrue(c.moveToFirst());
        assertEquals(stress, c.getFloat(0), 0.01f);
        assertEquals(100, c.getInt(1), 8);
        c.close();
    }

    @Test
    public void surfaceSmallerThanEveryPreviewSizeReadsTheCamerasFrames() throws Exception {
        // By the test's name, 300 by 200 is smaller than every preview size; even so, the run must
        // reach state 200.
        Device device = new Device(root, 300, 200);
        root.findViewById(R.id.measure_start).performClick();
        assertTrue(device.pulse(75, 20000, () -> device.surface.getState() == 200));
    }

    @Test
    public void scanSwitchesToMeasureOnlyAfterFiveValidIntervalsInARow() throws Exception {
        Device device = new Device(root);
        root.findViewById(R.id.measure_start).performClick();
        // Four valid intervals, then one over 1500 ms that resets the count, over and over.
        assertFalse(device.pulse(new long[] { 750, 750, 750, 750, 1700 }, 9000, () -> device.surface.getState() != 100));
        // Steady 80 bpm is 60000 / 80 = 750 ms a beat, all valid, so five in a row come within 8
        // s. In the cycle above, 4 × 750 + 1700 = 4700 ms, so 9000 ms covers fewer than two cycles
        // and never five valid intervals running.
        assertTrue(device.pulse(80, 8000, () -> device.surface.getState() == 200));
    }

    /** The points of the trace that HRSign (another version's view) draws, none if it draws no line. */
    private static List<ShadowPath.Point> trace(HRSign sign) {
        // The canvas matches the 500 by 210 layout; ShadowCanvas records the painted paths, and
        // only the first one is read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(500, 210, Bitmap.Config.ARGB_8888));
        sign.draw(canvas);
        ShadowCanvas drawn = Shadow.extract(canvas);
        if (drawn.getPathPaintHistoryCount() == 0)
            return new ArrayList<>();
        return ((ShadowPath) Shadow.extract(drawn.getDrawnPath(0))).getPoints();
    }

    @Test
    public void pulseTraceDrawsFromTheFirstSampleOnAndWithoutRange() {
        // Measured and laid out exactly at 500 by 210, so the trace has a height to scale into.
        HRSign sign = new HRSign(tab);
        sign.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(210, View.MeasureSpec.EXACTLY));
        sign.layout(0, 0, 500, 210);
        sign.addPulse(70);
        // One sample draws no path, since a line needs two points.
        assertTrue(trace(sign).isEmpty());
        sign.addPulse(70);
        List<ShadowPath.Point> points = trace(sign);
        assertFalse(points.isEmpty());
        // With every sample equal, each point sits at half the 210 px height: 105.
        for (ShadowPath.Point point : points)
            assertEquals("max equals min: the middle line", 105f, point.getY(), 0.01f);
    }

    @Test
    public void revisionPassesTenIntervalsThenReplacesOutliers() {
        HRRevision revision = new HRRevision();
        revision.reset();
        // The first interval, 400, passes unchanged, though it is half of the ones that follow.
        assertEquals(400, revision.revision(400));
        for (int i = 0; i < 19; i++)
            assertEquals(800, revision.revision(800));
        // After a steady run of 800, a 400 is not passed through but replaced by a value strictly
        // between 700 and 800.
        long replaced = revision.revision(400);
        assertTrue("replaced by the filter's estimate: " + replaced, replaced > 700 && replaced < 800);
        // 790, close to the run, passes unchanged again.
        assertEquals(790, revision.revision(790));
    }

    @Test
    public void stressProgressAndResultFollowTheIntervals() {
        StressModule stress = StressModule.getInstance();
        // StressModule is one shared instance, so reSet clears intervals left by earlier tests;
        // with none fed, the result is 0.
        stress.reSet();
        assertEquals(0f, stress.getStressResult(), 0f);
        for (int i = 0; i < 15; i++)
            stress.getMeasureStress(i % 2 == 0 ? 800 : 820);
        // 15 intervals give 50%, so by these asserts 30 make a full measure.
        assertEquals(50f, stress.getMeasureProgress(), 0.01f);
        float steady = stress.getStressResult();
        // Alternating 800 and 820, a 20 ms swing, scores 80.
        assertEquals(80f, steady, 0.01f);

        stress.reSet();
        for (int i = 0; i < 40; i++)
            stress.getMeasureStress(i % 2 == 0 ? 700 : 760);
        // 40 intervals, more than a full measure, still report exactly 100%; a 60 ms swing scores
        // 40.
        assertEquals(100f, stress.getMeasureProgress(), 0f);
        assertEquals(40f, stress.getStressResult(), 0.01f);

        stress.reSet();
        for (int i = 0; i < 30; i++)
            stress.getMeasureStress(i % 2 == 0 ? 600 : 1000);
        // A 400 ms swing scores 0; across the three cases, a wider swing gives a lower result.
        assertEquals(0f, stress.getStressResult(), 0f);
    }
}
