/*
 * Plays the camera side of tests against Robolectric's shadows. The constructor fires the surface
 * holder's callbacks as a real surface would, pulse feeds synthetic preview frames while running
 * the main looper, and the static helpers reset shared singletons and let real time pass. The
 * wave's clock starts when the Device is built, and the beat state is kept between calls, so
 * consecutive pulse calls continue one signal instead of restarting it.
 */
package com.elbemex.lite;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.elbemex.lite.cam.cam_surfaceview;
import com.elbemex.lite.db.DB;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The device's part in the tests: the surface's callbacks, and preview frames (NV21, 640x480) whose
 * luma in the middle half of the rows follows a pulse, delivered in real time (the app times beats
 * by the wall clock).
 */
public class Device {
    private static final int W = 640, H = 480;
    /**
     * NV21 holds W*H luma bytes followed by W*H/2 chroma bytes, so 640x480 needs 460800 bytes.
     */
    private final byte[] frame = new byte[W * H * 3 / 2];
    public final cam_surfaceview surface;
    private final long start = System.nanoTime();   // the wave runs on across calls
    private double beatStart = 0;
    private int beat = 0;

    /** Finds the camera surface under root and creates it as the device would (800x480). */
    public Device(View root) {
        this(root, 800, 480);
    }

    /** The same on a surface of the given size; the camera keeps 640x480 frames if none fits. */
    public Device(View root, int width, int height) {
        surface = (cam_surfaceview) ((ViewGroup) root.findViewById(R.id.camera_view)).getChildAt(0);
        SurfaceHolder holder = surface.getHolder();
        // Each registered callback first gets created and then changed, in that order, as a real
        // surface reports them.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, width, height);
        }
    }

    public String flashMode() {
        Camera camera = surface.getCamera();
        return camera.getParameters().getFlashMode();
    }

    /**
     * Delivers frames at 30 a second, beats following the given intervals (ms, cycled), idling the
     * main looper after each, until done says so (true) or timeoutMs passes (false).
     */
    public boolean pulse(long[] intervals, long timeoutMs, BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + timeoutMs * 1000000;
        while (!done.getAsBoolean()) {
            // Milliseconds elapsed since construction, not since this call.
            double t = (System.nanoTime() - start) / 1e6;
            if (System.nanoTime() > end)
                return false;
            // Steps past every beat whose interval has fully elapsed. With intervals {800} and t =
            // 2000, beatStart moves 0, 800, 1600 and beat becomes 2.
            while (t - beatStart >= intervals[beat % intervals.length])
                beatStart += intervals[beat++ % intervals.length];
            double phase = (t - beatStart) / intervals[beat % intervals.length];
            // Phase 0 gives 100 and phase 0.5 gives 140. The cast stores 140 as a negative byte
            // whose unsigned value is still 140.
            byte luma = (byte) (120 - 20 * Math.cos(2 * Math.PI * phase));   // a trough at each beat
            // Bytes W*H/4 up to W*H*3/4 cover rows 120 to 359 of the luma plane. All other bytes
            // are never written and stay zero.
            java.util.Arrays.fill(frame, W * H / 4, W * H * 3 / 4, luma);   // the lit middle rows
            shadowOf(surface.getCamera()).invokePreviewCallback(frame);
            idle();
            // Together with the time spent idling, this gives about 30 frames a second.
            TimeUnit.MILLISECONDS.sleep(33);
        }
        return true;
    }

    public boolean pulse(double bpm, long timeoutMs, BooleanSupplier done) throws InterruptedException {
        // 60 bpm gives a single interval of 1000 ms; 72 bpm gives 833.3, which rounds to 833.
        return pulse(new long[] { Math.round(60000 / bpm) }, timeoutMs, done);
    }

    /** A new process: no database adapter and no login held over from an earlier test. */
    public static void newProcess() throws ReflectiveOperationException {
        // dbAdp is private, so reflection clears it; the app then has to set a new adapter, as it
        // would in a fresh process.
        java.lang.reflect.Field adapter = DB.class.getDeclaredField("dbAdp");
        adapter.setAccessible(true);
        adapter.set(DB.GetInstance(), null);
        LoginInfo.getInstance().clear();
    }

    /** Lets real time pass while the main looper runs what the app's timers post. */
    public static void pass(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            TimeUnit.MILLISECONDS.sleep(20);
            idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
