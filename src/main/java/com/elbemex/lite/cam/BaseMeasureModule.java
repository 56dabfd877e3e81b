/*
 * Abstract base for camera-based heart-rate measurement. It holds the status constants, the
 * min/max/average results and colour-sample buffers that are static and so shared by every
 * instance. It also has a luma averager for NV21-style frames and torch on/off helpers. Subclasses
 * implement start, stop and PreviewFrame, and they feed the buffers that clearMData trims.
 */
package com.elbemex.lite.cam;

import android.content.Context;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMeasureModule {

    /**
     * One brightness sample paired with its millisecond timestamp; being a non-static inner class,
     * it is created from inside an instance.
     */
    public class COLORDATA {
        public int color;
        public long time;

        public COLORDATA(int c, long t) {
            color = c;
            time = t;
        }
    }

    /**
     * Window size, in colour samples, of the cut-line average that MeasureModule computes.
     */
    protected static final int SEARCH_CUT_LINE = 10;
    /**
     * Times 5 gives the 20-entry cap in clearMData; MeasureModule also uses it as the number of
     * valid intervals to exceed before leaving STATUS_SCAN.
     */
    protected static final int END_SCAN_COUNT = 4;

    /**
     * Static, so all instances share these buffers and clearing them in one module's start empties
     * them for every module.
     */
    protected static ArrayList<COLORDATA> m_ColorList = new ArrayList<COLORDATA>();
    protected static ArrayList<COLORDATA> m_ThreeMoveAvgColorList = new ArrayList<COLORDATA>();
    protected static ArrayList<COLORDATA> m_CutAvgColorList = new ArrayList<COLORDATA>();
    protected static ArrayList<COLORDATA> m_SearchList = new ArrayList<COLORDATA>();
    protected static ArrayList<Long> m_TimeList = new ArrayList<Long>();

    public static final int STATUS_SCAN = 100;
    public static final int STATUS_MEASURE = 200;
    public static final int STATUS_END = 300;

    /**
     * Starts at STATUS_END, so frames are ignored until a subclass's start switches to scanning.
     */
    protected int _STATUS_ = STATUS_END;

    protected Context m_Context = null;
    protected int m_iSizeW = 0;
    protected int m_iSizeH = 0;
    protected ArrayList<Integer> m_arrHR = new ArrayList<Integer>();
    protected int m_iMaxHR = 0;
    protected int m_iMinHR = 0;
    protected int m_SearchCount = 0;

    public abstract void PreviewFrame(byte[] data);
    public abstract void start();
    public abstract void stop();

    public BaseMeasureModule(Context context, int w, int h) {
        m_Context = context;
        m_iSizeW = w;
        m_iSizeH = h;
    }

    public int getMaxHR() {
        return m_iMaxHR;
    }

    public int getMinHR() {
        return m_iMinHR;
    }

    /**
     * Integer mean with truncation, e.g. 70, 71 and 73 sum to 214 and give 71; an empty list
     * returns 0.
     */
    public int getAvgHR() {
        int avg = 0;
        if (m_arrHR.size() <= 0) {
            return avg;
        }
        for (int i = 0; i < m_arrHR.size(); i++) {
            avg = avg + m_arrHR.get(i).intValue();
        }
        avg = avg / m_arrHR.size();
        return avg;
    }

    public int getState() {
        return _STATUS_;
    }

    public void setState(int s) {
        _STATUS_ = s;
    }

    /**
     * Removes only the oldest entry of each list per call, so a list stays at 20 or fewer only
     * while it grows by at most one entry between calls.
     */
    protected void clearMData() {
        if (m_ColorList.size() > END_SCAN_COUNT * 5) {
            m_ColorList.remove(0);
        }
        if (m_ThreeMoveAvgColorList.size() > END_SCAN_COUNT * 5) {
            m_ThreeMoveAvgColorList.remove(0);
        }
        if (m_CutAvgColorList.size() > END_SCAN_COUNT * 5) {
            m_CutAvgColorList.remove(0);
        }
        if (m_TimeList.size() > END_SCAN_COUNT * 5) {
            m_TimeList.remove(0);
        }
    }

    /**
     * The first width*height bytes are the luma plane, and yp starts at the top-left corner inside
     * the margins. After each scanned row, yp skips both margins and then one full row, so only
     * every other row is read. Columns where i is a multiple of 10 are summed minus the
     * video-range offset of 16, and the mean is scaled by 100. For example, width 640 with sideX
     * 160 samples columns 160 to 470, 32 per row, and a uniform luma of 116 returns 10000. If no
     * pixel is sampled, 0/0 gives NaN.
     */
    public float decodeYUV420SP_y(byte[] yuv420sp, int width, int height, int sideX, int sideY ) {
        float y = 0;
        float result = 0.0f;

        int yp = sideX + (sideY * width);

        // Samples the luma of every 10th column on every other row inside the margins
        for( int j = sideY; j < height-sideY; j=j+2 ) {
            for (int i = sideX; i < width-sideX; i++) {
                if( (i%10) <= 0 ) {
                    y += ((yuv420sp[yp] & 0xFF) - 16);
                    result = result + 1;
                }
                yp++;
            }
            yp = yp + (sideX * 2);
            yp = yp + width;
        }
        return ((y / result)*100.0f);
    }

    /**
     * Sets torch mode only when the camera reports a non-empty flash-mode list; a null camera, no
     * list, or any exception leaves the camera unchanged without notice.
     */
    public static void setOnLight(Camera cam) {
        try {
            if (cam != null) {
                Camera.Parameters params = cam.getParameters();
                List<String> Flashes = params.getSupportedFlashModes();
                if (Flashes!=null) {
                    if (Flashes.size() > 0) {
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        cam.setParameters(params);
                    }
                }
            }
        } catch (Exception e) {}
    }


    /**
     * Same checks as setOnLight, but it switches the flash off.
     */
    public static void setOffLight(Camera cam) {
        try {
            if (cam != null) {
                Camera.Parameters params = cam.getParameters();
                List<String> Flashes = params.getSupportedFlashModes();
                if (Flashes!=null) {
                    if (Flashes.size() > 0) {
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        cam.setParameters(params);
                    }
                }
            }
        } catch (Exception e) { }
    }
}
