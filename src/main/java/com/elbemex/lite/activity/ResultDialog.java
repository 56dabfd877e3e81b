/*
 * Shows a measurement result popup with minimum, average and maximum heart rate and, for stress
 * results, a stress percentage, then animates the current-heart-rate text and graphs from zero up
 * to the final values. The constructor taking MainTab stores the numbers, and onCreate builds the
 * views and starts a 10 ms Timer. Each tick calls detailViewTimeUpdate, which advances an
 * animation clock on the Timer thread and posts the view updates to the activity's UI thread. The
 * timer stops itself once the clock reaches 2.0, and setClear cancels it early.
 */
package com.elbemex.lite.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elbemex.lite.R;
import com.elbemex.lite.ResultGraphHR;
import com.elbemex.lite.ResultGraphStress;

import java.util.Timer;
import java.util.TimerTask;

public class ResultDialog extends Dialog {
    private MainTab rootActivity;

    /**
     * In onCreate, exactly "HR" hides the stress row and any other value shows it, but the stress
     * animation in detailViewTimeUpdate runs only for exactly "ST".
     */
    private String mType; // "HR" or "ST"
    private float mfStress;
    private int miMaxHR;
    private int miMinHR;
    private int miAvgHR;

    // information
    private TextView mCurrentHR;
    private TextView mAvgHr;
    private TextView mMinHr;
    private TextView mMaxHr;
    private TextView mStress;
    private ResultGraphHR mGraphHR;
    private ResultGraphStress mGraphStress;
    private View mStressLayout;

    private Timer mUpdateTimer = null;
    private TimerTask  mUpdater = null;

    private float           mGraphUpdateTime;
    private float           mGraphUpdateHR;
    private float           mGraphUpdateStress;

    public ResultDialog(@NonNull Context context) {
        super(context);
    }

    public ResultDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ResultDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Only this constructor fills rootActivity and the values that onCreate and the timer read. A
     * dialog built with any other constructor has a null mType and rootActivity.
     */
    public ResultDialog(MainTab root, String type, float stress, int min, int max, int avg) {
        super(root);
        rootActivity                = root;
        // Information initialization
        mType                       = type;
        mfStress                    = stress;
        miMaxHR                     = max;
        miMinHR                     = min;
        miAvgHR                     = avg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setCancelable(true);

        // A fresh LayoutParams replaces the window's attributes with defaults plus dim-behind,
        // rather than adding the flag to the existing ones.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags =  WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        getWindow().setAttributes(lpWindow);

        // Transparent window background
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        setContentView(R.layout.dlg_result);

        mCurrentHR      = (TextView) findViewById(R.id.text_hr);
        mAvgHr          = (TextView) findViewById(R.id.result_avg);
        mMinHr          = (TextView) findViewById(R.id.result_min);
        mMaxHr          = (TextView) findViewById(R.id.result_max);
        mStress         = (TextView) findViewById(R.id.result_stress);
        mGraphHR        = (ResultGraphHR) findViewById(R.id.result_graph_hr);
        mGraphStress    = (ResultGraphStress) findViewById(R.id.result_graph_stress);
        mStressLayout   = findViewById(R.id.result_stress_layout);

        if(mType.equals("HR")){
            mStressLayout.setVisibility(View.GONE);
        }else{
            mStressLayout.setVisibility(View.VISIBLE);
            mStress.setText("0.0%");
        }

        mCurrentHR.setText("0");

        mAvgHr.setText(   String.format("%s: %d bpm", getContext().getString(R.string.avg_hr), miAvgHR ) );
        mMinHr.setText(   String.format("%s: %d bpm", getContext().getString(R.string.min_hr), miMinHR ) );
        mMaxHr.setText(   String.format("%s: %d bpm", getContext().getString(R.string.max_hr), miMaxHR ) );

        // Resets the animation to its start. The initial 40 for heart rate is overwritten on the
        // first tick, which runs immediately.
        mGraphUpdateTime    = 0.f;
        mGraphUpdateHR      = 40.f;
        mGraphUpdateStress  = 0.f;

        mGraphHR.setHR(0);
        mGraphStress.setStress(0.f);

        //! Detail view timer.
        mUpdateTimer    = new Timer();
        mUpdater        = new TimerTask() {
            @Override
            public void run() {
                detailViewTimeUpdate();
            }
        };

        // Starts with no delay and a 10 ms period. Each tick adds 0.025 to the clock, so the 2.0
        // stop point is reached after about 80 ticks, roughly 0.8 s.
        mUpdateTimer.scheduleAtFixedRate (mUpdater, 0, 10);
    }

    /**
     * Runs on the Timer thread. Only the clock is advanced here, and every view change goes
     * through runOnUiThread.
     */
    private void detailViewTimeUpdate(){
        mGraphUpdateTime += 0.025f;

        rootActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The value from Util.getValueOfPer is clamped to the average, so the displayed
                // number never passes the final result even when the clock overshoots 2.0.
                mGraphUpdateHR = Util.getValueOfPer(miAvgHR, mGraphUpdateTime, 2.f);
                if(mGraphUpdateHR > miAvgHR) mGraphUpdateHR = miAvgHR;

                mGraphHR.setHR((int) mGraphUpdateHR);
                mCurrentHR.setText(String.format("%d", (int) mGraphUpdateHR));

                // Only "ST" dialogs animate stress; an "HR" dialog keeps the stress graph at the 0
                // set in onCreate.
                if(mType.equals("ST")) {
                    mGraphUpdateStress = Util.getValueOfPer(mfStress, mGraphUpdateTime, 2.f);
                    if(mGraphUpdateStress > mfStress) mGraphUpdateStress = mfStress;

                    mGraphStress.setStress(mGraphUpdateStress);
                    mStress.setText(String.format("%.1f%%", mGraphUpdateStress ));
                }
            }
        });


        // Checked after posting, so the tick that reaches 2.0 still queues one last update.
        // Nulling both fields makes a later setClear do nothing.
        if(mGraphUpdateTime >= 2.f){
            if(mUpdateTimer != null){
                mUpdateTimer.cancel();
                mUpdateTimer = null;
            }

            if(mUpdater != null) {
                mUpdater.cancel ();
                mUpdater = null;
            }
        }
    }

    /**
     * Cancels the update timer.
     */
    public void setClear(){
        if(mUpdateTimer != null){
            mUpdateTimer.cancel();
            mUpdateTimer = null;
        }

        if(mUpdater != null) {
            mUpdater.cancel ();
            mUpdater = null;
        }
    }
}
