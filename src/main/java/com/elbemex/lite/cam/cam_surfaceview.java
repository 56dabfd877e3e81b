/*
 * Owns the back camera for the measurement screen. surfaceCreated opens the camera and registers
 * the frame callback. surfaceChanged picks a preview size, builds a new MeasureModule for it and
 * starts the preview. surfaceDestroyed turns the torch off and releases the camera. The frame
 * callback checks for a module, but setStress, setState and the HR getters dereference it and so
 * need surfaceChanged to have run first.
 */
package com.elbemex.lite.cam;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

// Camera preview surface that feeds preview frames to the heart rate measurement

@SuppressWarnings("deprecation")
public class cam_surfaceview extends SurfaceView implements SurfaceHolder.Callback {


    private SurfaceHolder m_Holder = null;
    private Context m_Context = null;
    private ViewGroup mViewGroup;

    private Camera m_Camera = null;
    private Camera.Size m_CamSize = null;

    private int mWidth = 0;
    private int mHeight = 0;

    /**
     * Replaced on each surfaceChanged; a new module starts in STATUS_END, so start must be called
     * again afterwards.
     */
    private MeasureModule m_CurrentMeasure = null;



    public cam_surfaceview(Context context, ViewGroup viewGroup) {
        super(context);

        m_Context = context;
        mViewGroup = viewGroup;

        m_Holder = getHolder();
        m_Holder.addCallback(cam_surfaceview.this);

        // Push buffers are required for camera preview on older Android versions; newer versions
        // ignore the setting.
        m_Holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void setStress(boolean isStress) {
        m_CurrentMeasure.setStress(isStress);
    }

    /**
     * Before any module exists this returns 0, which matches none of the STATUS constants.
     */
    public int getState()
    {
        if( m_CurrentMeasure != null )
            return m_CurrentMeasure.getState();
        else
            return 0;
    }

    public void setState( int s )
    {
        m_CurrentMeasure.setState(s);
    }

    public Camera getCamera() {
        return m_Camera;
    }

    public int getMaxHR() {
        return m_CurrentMeasure.getMaxHR();
    }

    public int getMinHR() {
        return m_CurrentMeasure.getMinHR();
    }

    public int getAvgHR() {
        return m_CurrentMeasure.getAvgHR();
    }

    /**
     * Does nothing if called before surfaceChanged has created a module.
     */
    public void start() {
        if( m_CurrentMeasure != null )
            m_CurrentMeasure.start();
    }

    public void stop() {
        if( m_CurrentMeasure != null )
            m_CurrentMeasure.stop();
    }

    /**
     * A null camera is tolerated, because the static helpers check for it.
     */
    public void onFlash() {
        MeasureModule.setOnLight(m_Camera);
    }

    public void offFlash() {
        MeasureModule.setOffLight(m_Camera);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        try {
            mWidth = width;
            mHeight = height;


            // If the camera failed to open, this throws into the catch, which logs it: no module is
            // created and the preview never starts.
            Camera.Parameters parameters = m_Camera.getParameters();

            // Largest supported preview size that fits the surface
            m_CamSize = getBestPreviewSize(width,height,parameters);

            if( m_CamSize != null ) {
                // The module gets the preview size rather than the surface size, because frame
                // bytes are laid out by preview size and the luma decoder indexes with these
                // dimensions.
                m_CurrentMeasure = new MeasureModule( m_Context, mViewGroup, m_CamSize.width, m_CamSize.height );

                parameters.setPreviewSize(m_CamSize.width, m_CamSize.height);
                m_Camera.setParameters(parameters);
            }
            else {
                // No supported size fits the surface: the camera keeps its current preview size,
                // and that is the size its frames have.
                Camera.Size size = parameters.getPreviewSize();
                m_CurrentMeasure = new MeasureModule(m_Context, mViewGroup, size.width, size.height);
            }

            m_Camera.startPreview();
        } catch (Exception e) {
            Log.e("cam_surface", e.toString());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        try {
            // Camera.open returns null when there is no back-facing camera; the next call then
            // throws, the catch logs it, and m_Camera stays null.
            m_Camera = Camera.open();
            m_Camera.setPreviewDisplay(holder);

            Camera.Parameters parameters = m_Camera.getParameters();
            m_Camera.setParameters(parameters);

            // Callbacks arrive on the looper of the thread that called open, here the UI thread,
            // so MeasureModule can update its views directly.
            m_Camera.setPreviewCallback(onPreView);
        } catch (Exception exception) {
            Log.e("cam_surface",exception.toString());
        }
    }


    private Camera.PreviewCallback onPreView = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {

            if( m_CurrentMeasure != null )
                m_CurrentMeasure.PreviewFrame( data );
        }
    };



    /**
     * Keeps the largest-area size that fits both dimensions, with the first of equal areas
     * winning. For a 1080x1920 surface with sizes 1920x1080, 1280x720 and 640x480, only 640x480
     * fits. It returns null when none fits.
     */
    private Camera.Size getBestPreviewSize(int width, int height,
                                           Camera.Parameters parameters) {

        Camera.Size result = null;

        for (Camera.Size size : parameters.getSupportedPreviewSizes() )
        {
            if (size.width <= width && size.height <= height) {

                if (result == null) {
                    result = size;
                } else {
                    int resultArea = result.width * result.height;
                    int newArea = size.width * size.height;

                    if (newArea > resultArea) result = size;
                }
            }
        }

        return result;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The torch goes off while the camera is still open. The callback is cleared before
        // release so no frame reaches the module, and m_Camera is set to null so later flash calls
        // do nothing.
        MeasureModule.setOffLight(m_Camera);

        if (m_Camera != null) {
            m_Camera.stopPreview();
            m_Camera.setPreviewCallback(null);
            m_Camera.release();
            m_Camera = null;
        }
    }
}
