/*
 * Runs the camera-based heart-rate or stress measurement screen. The user picks a type, Start
 * turns on the flash and restarts the camera surface, and a 50 ms Timer polls the surface's state.
 * While the surface reports STATUS_MEASURE, each tick is posted to the main handler, which
 * advances either the 7 s heart-rate clock or the stress module's progress on the time circle. On
 * completion the surface is set to STATUS_END and stopped, and a ResultDialog shows the numbers
 * for 3.5 s. saveDB then stores a history row, refreshes MainTab's history and, when logged in and
 * online, uploads the average heart rate in a background task.
 */
package com.elbemex.lite.activity;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.elbemex.lite.LoginInfo;
import com.elbemex.lite.R;
import com.elbemex.lite.TimeCircle;
import com.elbemex.lite.cam.BaseMeasureModule;
import com.elbemex.lite.cam.cam_surfaceview;
import com.elbemex.lite.cam.stress.StressModule;
import com.elbemex.lite.db.DB;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Handles the tab 1.
 * 1. The tab is consisted of several views to control heart rate/stress.
 * 2. Camera start/stop for the measurement.
 */
public class TabFragment1 extends Fragment {
    /**
     * With the 50 ms update interval, a heart-rate run lasts 7000 / 50 = 140 measuring ticks.
     */
    private static final int DEF_MEASURE_TIME           = 7000;                 //! Heart rate measure time (ms).
    private static final long DEF_UPDATE_TIME           = 50;                   //! Update interval (ms).

    private MainTab rootActivity;                                           //! Activity
    private cam_surfaceview mCameraSurface = null;                          //! SurfaceView
    private ViewGroup rootViewGroup;                                        //! ViewGroup
    private Handler  mHandler       = new Handler();                        //! Main handler.

    /**
     * Milliseconds of heart-rate measurement so far. Each measuring tick adds DEF_UPDATE_TIME, and
     * Start resets it to 0.
     */
    private float  mfMeasureTime;                                           //! Measure time.

    //----------------------------------------------------------------//
    // Display Views
    private TimeCircle mTimeGraph;
    private ImageButton mMeasureHR;
    private ImageButton mMeasureStress;
    private TextView mTxtMeasureHR;
    private TextView mTxtMeasureStress;
    private Button mStartBtn;
    private Button mStopBtn;

    //! Measure type enum.
    private enum EMEASUREMENT_TYPE{
        eMeasureIdle,
        eMeasureHeartRate,
        eMeasureStress,
    }

    /**
     * Set from eSelectMeasureType when Start is pressed and put back to idle when a measurement
     * completes. That stops further update calls until the next Start.
     */
    private EMEASUREMENT_TYPE eCurrentMeasureType;                          //! Measurement type which is measuring.
    private EMEASUREMENT_TYPE eSelectMeasureType = EMEASUREMENT_TYPE.eMeasureIdle; //! Measurement type which is selected from GUI.

    private Timer mUpdateTimer      = null;                                 //! Camera surface timer
    private TimerTask mUpdater      = null;                                 //! Camera surface timer task object.
    private ResultDialog mResultDialog  = null;                             //! Result dialog.

    /**
     * Filled by saveWeb just before RetriveTask starts and read by its doInBackground. Each upload
     * replaces the list.
     */
    private ArrayList<NameValuePair> postParameters;

    /**
     * Creates a new instance.
     */
    public static Fragment newInstance() {
        return new TabFragment1();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The hosting activity must be MainTab; any other activity makes this cast throw.
        rootActivity = (MainTab) getActivity();

        rootViewGroup   = (ViewGroup) inflater.inflate(R.layout.tabfragment1, container, false);
        mTimeGraph      = (TimeCircle)      rootViewGroup.findViewById(R.id.timg_graph);
        mMeasureHR      = (ImageButton)     rootViewGroup.findViewById(R.id.measure_hr);
        mMeasureStress  = (ImageButton)     rootViewGroup.findViewById(R.id.measure_stress);
        mStartBtn       = (Button)          rootViewGroup.findViewById(R.id.measure_start);
        mStopBtn        = (Button)          rootViewGroup.findViewById(R.id.measure_stop);

        mStartBtn.setVisibility(View.VISIBLE);
        mStopBtn.setVisibility(View.GONE);

        mStartBtn.setOnClickListener(onClick);
        mStopBtn.setOnClickListener(onClick);
        mMeasureHR.setOnClickListener(onClick);
        mMeasureStress.setOnClickListener(onClick);

        // The screen starts idle with heart rate selected. The highlighting below matches what the
        // measure_hr click sets.
        eCurrentMeasureType     = EMEASUREMENT_TYPE.eMeasureIdle;
        eSelectMeasureType      = EMEASUREMENT_TYPE.eMeasureHeartRate;

        mTxtMeasureHR           = (TextView) rootViewGroup.findViewById(R.id.measure_hr_txt);
        mTxtMeasureStress       = (TextView) rootViewGroup.findViewById(R.id.measure_stress_txt);
        mMeasureHR.setBackgroundResource(R.drawable.heart_rate);
        mMeasureStress.setBackgroundResource(R.drawable.btn_stress);
        mTxtMeasureHR.setTextColor(getResources().getColor(R.color.colorLukken_sub));
        mTxtMeasureStress.setTextColor(getResources().getColor(R.color.colorLukken));

        // The surface is given the fragment's root view and placed inside the camera_view frame.
        mCameraSurface  = new cam_surfaceview(rootActivity, rootViewGroup);

        ((FrameLayout) rootViewGroup.findViewById(R.id.camera_view)).addView(mCameraSurface);
        // Polls for the whole life of the fragment, from creation until onDestroy, starting at
        // once.
        mUpdateTimer    = new Timer();
        mUpdater        = new TimerTask() {
            @Override
            public void run() {
                TimeUpdater();
            }
        };

        mUpdateTimer.scheduleAtFixedRate(mUpdater, 0, DEF_UPDATE_TIME);

        MobileAds.initialize(rootActivity, "ca-app-pub-0000000000000000~0000000000");

        // Loads a banner ad into the layout's AdView after the ads SDK is initialized.
        AdView mAdView = (AdView) rootViewGroup.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        return rootViewGroup;
    }

    /**
     * Destroys the timer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

		// Cancelling here stops TimeUpdater from polling mCameraSurface after the fragment is
		// destroyed.
		if(mUpdateTimer != null){
			mUpdateTimer.cancel();
			mUpdateTimer = null;
		}

        if(mUpdater != null) {
            mUpdater.cancel ();
            mUpdater = null;
        }
	}

    /**
     * Timer proceeding; runs the active measurement update while the camera is measuring
     * (STATUS_MEASURE).
     */
    private void TimeUpdater(){
        // Runs on the Timer thread every 50 ms. Only STATUS_MEASURE triggers work, and that work
        // is posted to the main handler so it can touch views.
        int iState = mCameraSurface.getState();

        if( BaseMeasureModule.STATUS_MEASURE == iState ) {
            mHandler.post( new Runnable() {
                public void run() {
                    if (eCurrentMeasureType == EMEASUREMENT_TYPE.eMeasureHeartRate) {
                        updateHeartRate();
                    } else if (eCurrentMeasureType == EMEASUREMENT_TYPE.eMeasureStress) {
                        updateStress();
                    }
                }
            });
        }
    }

    /**
     * Updates heart rate result.
     */
    private void updateHeartRate(){
        // Checked before the increment, so the tick that first sees 7000 ends the run. Tick n sees
        // 50×(n−1), which reaches 7000 on the 141st tick after Start.
        if( mfMeasureTime >= DEF_MEASURE_TIME ){
            eCurrentMeasureType         = EMEASUREMENT_TYPE.eMeasureIdle;

            // STATUS_END is the state that onClick requires before the measurement type can be
            // switched.
            mCameraSurface.setState(BaseMeasureModule.STATUS_END);

            mStartBtn.setVisibility(View.VISIBLE);
            mStopBtn.setVisibility(View.GONE);

            // Flash and camera are turned off only after the state is set to STATUS_END.
            mCameraSurface.offFlash();
            mCameraSurface.stop();

            // Heart-rate results pass 0 as stress. Min, max and average come from the camera
            // surface.
            mResultDialog = new ResultDialog(
                rootActivity,
                "HR",
                0,
                mCameraSurface.getMinHR(),
                mCameraSurface.getMaxHR(),
                mCameraSurface.getAvgHR()
            );
            mResultDialog.show();

            //! Save DB!
            saveDB("HR", 0.f);

            // Dismisses the dialog 3.5 s later on the new Timer's thread. timer.cancel() inside run
            // ends the task and the Timer's thread after its first run, so the 1 ms period never
            // repeats.
            final Timer timer = new Timer();
            TimerTask tmtk = new TimerTask(){
                @Override
                public void run(){
                    if(mResultDialog != null){
                        mResultDialog.dismiss();
                    }
                    mResultDialog = null;
                    timer.cancel();
                }
            };

            timer.scheduleAtFixedRate(tmtk, 3500, 1);
        }

        // This still runs on the completing tick. Because eCurrentMeasureType is now idle, this
        // method is not called again until Start resets the clock.
        mfMeasureTime += DEF_UPDATE_TIME;

        mTimeGraph.addTime( mfMeasureTime, DEF_MEASURE_TIME);
    }

    /**
     * Updates stress result.
     */
    private void updateStress(){
        // Progress comes from the StressModule singleton on a 0 to 100 scale, and 100 or more ends
        // the run.
        float per = StressModule.getInstance().getMeasureProgress();
        if(per >= 100.f){
            eCurrentMeasureType         = EMEASUREMENT_TYPE.eMeasureIdle;

            mCameraSurface.setState(BaseMeasureModule.STATUS_END);
            mCameraSurface.offFlash();
            mCameraSurface.stop();

            mStartBtn.setVisibility(View.VISIBLE);
            mStopBtn.setVisibility(View.GONE);

            // Read once, so the dialog and the saved row get the same value.
            float result = StressModule.getInstance().getStressResult();

            mResultDialog = new ResultDialog(
                rootActivity,
                "ST",
                result,
                mCameraSurface.getMinHR(),
                mCameraSurface.getMaxHR(),
                mCameraSurface.getAvgHR()
            );

            mResultDialog.show();

            //! Save DB!
            saveDB("ST", result);

            // Same 3.5 s dismissal as for heart rate: the task cancels its own Timer after its
            // first run.
            final Timer timer = new Timer();
            TimerTask tmtk = new TimerTask(){
                @Override
                public void run(){
                    if(mResultDialog != null){
                        mResultDialog.dismiss();
                    }
                    mResultDialog = null;

                    timer.cancel();
                }
            };

            timer.scheduleAtFixedRate(tmtk, 3500, 1);
        }

        // Unlike heart rate, there is no local clock here; the circle shows progress out of 100.
        mTimeGraph.addTime(per, 100.f);
    }

    /**
     * Buttons click.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.measure_start:
                    // Start copies the selected type; the timer acts on it once the camera reports
                    // STATUS_MEASURE.
                    eCurrentMeasureType         = eSelectMeasureType;

                    mStartBtn.setVisibility(View.GONE);
                    mStopBtn.setVisibility(View.VISIBLE);

                    // The surface is stopped before start so every run begins from a stopped
                    // camera, with the flash already on.
                    mCameraSurface.onFlash();
                    mCameraSurface.stop();
                    mCameraSurface.start();

                    mTimeGraph.reset();
                    // Resets the heart-rate clock; stress runs rely on the module's own progress
                    // instead.
                    mfMeasureTime = 0.f;
                    break;

                // Stop only restores the buttons and halts the camera. eCurrentMeasureType keeps
                // its value, and no result is shown or saved.
                case R.id.measure_stop:
                    mStartBtn.setVisibility(View.VISIBLE);
                    mStopBtn.setVisibility(View.GONE);

                    mCameraSurface.offFlash();
                    mCameraSurface.stop();
                    break;

                case R.id.measure_hr:
                {
                    int iState      = mCameraSurface.getState();

                    // The type can change only while the camera reports STATUS_END, the state set
                    // when a measurement completes. Clicks in other states are ignored.
                    if( BaseMeasureModule.STATUS_END == iState ) {
                        // Tells the surface which measurement to run, then swaps the highlight to
                        // the heart-rate button.
                        mCameraSurface.setStress(false);
                        eSelectMeasureType = EMEASUREMENT_TYPE.eMeasureHeartRate;
                        mMeasureHR.setBackgroundResource(R.drawable.heart_rate);
                        mMeasureStress.setBackgroundResource(R.drawable.btn_stress);
                        mTxtMeasureHR.setTextColor(getResources().getColor(R.color.colorLukken_sub));
                        mTxtMeasureStress.setTextColor(getResources().getColor(R.color.colorLukken));
                    }
                }
                break;

                case R.id.measure_stress:
                {
                    int iState      = mCameraSurface.getState();

                    if( BaseMeasureModule.STATUS_END == iState ) {
                        // Mirror of the heart-rate case: the surface is switched to stress and the
                        // stress button is highlighted.
                        mCameraSurface.setStress(true);
                        eSelectMeasureType = EMEASUREMENT_TYPE.eMeasureStress;
                        mMeasureHR.setBackgroundResource(R.drawable.btn_heartrate);
                        mMeasureStress.setBackgroundResource(R.drawable.stress);
                        mTxtMeasureHR.setTextColor(getResources().getColor(R.color.colorLukken));
                        mTxtMeasureStress.setTextColor(getResources().getColor(R.color.colorLukken_sub));
                    }
                }
                break;
            }
        }
    };

    /**
     * Saves the results to the DB.
     */
    private void saveDB(String type, float stress){
        // The singleton DB is opened for each save and closed right after the insert.
        DB db = DB.GetInstance();
        db.open();

        Calendar cal = Calendar.getInstance();
        String ampm = "";
        if(cal.get(Calendar.AM_PM) == Calendar.AM){
            ampm = "AM";
        }else{
            ampm = "PM";
        }

        // MONTH is zero-based, hence the +1. HOUR is the 12-hour field from 0 to 11, so half past
        // noon is written as "00:30 PM".
        String date = String.format("%d-%02d-%02d %02d:%02d %s",
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR),
                cal.get(Calendar.MINUTE),
                ampm
                );

        ContentValues v = new ContentValues();
        v.put("date", date);
        v.put("type", type);
        // All three heart-rate values are stored for both types; heart-rate rows have 0 in stress.
        v.put("min_hr", mCameraSurface.getMinHR());
        v.put("max_hr", mCameraSurface.getMaxHR());
        v.put("avg_hr", mCameraSurface.getAvgHR());
        v.put("stress", stress);

        db.Insert ("history", v);

        db.close();

        // MainTab is asked to refresh its history only after the new row is inserted and the DB
        // closed.
        rootActivity.updateHistory();

        saveWeb();
    }

    private void saveWeb(){
        LoginInfo info = LoginInfo.getInstance();
        // Uploads only when LoginInfo has a non-empty id and either Wi-Fi or mobile data is
        // connected; otherwise the result stays local.
        if(info.getId().length() > 0){
            ConnectivityManager cm = (ConnectivityManager) rootActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo inetMobile  = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo inetWIFI    = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if ((inetWIFI != null && inetWIFI.isConnected()) || (inetMobile != null && inetMobile.isConnected())) {
                //! Upload the average heart rate.
                postParameters = new ArrayList<> ();
                postParameters.add (new BasicNameValuePair ("id", info.getId ()));
                // Only the id and the average heart rate are sent. Stress, minimum and maximum are
                // not uploaded.
                postParameters.add (new BasicNameValuePair ("hr", String.format ("%d", mCameraSurface.getAvgHR ())));

                // Sends the form POST on an AsyncTask worker thread, keeping network I/O off the
                // main thread.
                new RetriveTask().execute ("https://hrm.example/ajax/hr.ajax.php");
            }
        }
    }

    private class RetriveTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... mUrl) {
            // Stays null unless a response body is read.
            String res = null;
            HttpParams httpParameters = new BasicHttpParams();
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            HttpClient client = new DefaultHttpClient(httpParameters);

            HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);   // 타임아웃 설정
            HttpConnectionParams.setSoTimeout(client.getParams(), 10 * 1000);//타임아웃 설정

            // 전송!
            HttpPost request = new HttpPost(mUrl[0]);

            try {
                // If encoding fails, the stack trace is printed and the request is still sent
                // without a form body.
                request.setEntity(new UrlEncodedFormEntity(postParameters, HTTP.UTF_8));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            try {
                HttpResponse response = client.execute(request);
                if(response.getEntity() != null) {
                    try {
                        res = EntityUtils.toString(response.getEntity());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else{
                    res = null;
                }

            }catch(UnknownHostException | SocketTimeoutException e){

            }catch (ConnectTimeoutException e) {
            }catch (ClientProtocolException e) {
                e.printStackTrace();
            }catch (HttpHostConnectException e){
                e.printStackTrace();
            } catch (ConnectException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return res;
        }

        /**
         * The server's reply is not used.
         */
        @Override
        protected void onPostExecute(String result) {
        }
    }
}
