/*
 * Turns camera frames into a heart rate. Each frame's central luma is averaged, and only changed
 * values are appended to the shared colour list. A three-sample moving average is compared with a
 * ten-sample cut line. Samples below the line form a trough, and when the signal rises back, the
 * trough's lowest sample time marks a beat. Intervals between beats give bpm. After more than four
 * valid intervals the status moves from scan to measure. From then on, intervals pass through
 * HRRevision, optional stress tracking and a second Kalman filter, and they are recorded for min,
 * max and average. start must run before frames are processed.
 */
package com.elbemex.lite.cam;

import android.content.Context;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbemex.lite.R;
import com.elbemex.lite.cam.stress.StressModule;

public class MeasureModule extends BaseMeasureModule {

    /**
     * State for this class's own Kalman filter, which smooths bpm and is separate from the one in
     * HRRevision; start resets it.
     */
    float m_K;
    float m_P;
    float m_P_next;
    float m_Q;
    float m_R;
    float m_ResultValue;
    float m_ResultValue_next;

    private ViewGroup mViewGroup;
    private ImageView m_imgHeart;
    private TextView m_textHR = null;
    private TextView m_textBPM = null;
    private Animation m_HeartbeatAni = null;
    /**
     * Static, so it is shared across instances; SearchBotList rewrites it on every call.
     */
    private static boolean m_bInBottom = false;
    private HRRevision m_RevisionProc = null;
    private boolean m_bStress = false;

    public MeasureModule(Context context, ViewGroup viewGroup, int w, int h) {
        super(context, w, h);

        m_Context = context;
        mViewGroup = viewGroup;

        m_RevisionProc = new HRRevision();
        _STATUS_ = STATUS_END;

        // Views are looked up once from viewGroup; PreviewFrame later writes results into
        // m_textHR.
        m_textHR = (TextView) mViewGroup.findViewById(R.id.text_hr);
        m_textBPM = (TextView) mViewGroup.findViewById(R.id.text_bpm);
        m_imgHeart = (ImageView) mViewGroup.findViewById(R.id.img_heart);
        m_HeartbeatAni = AnimationUtils.loadAnimation(m_Context, R.anim.heart_ani);

    }

    public void setStress(boolean isStress) {
        m_bStress = isStress;
    }


    /**
     * Min starts at 9999 so the first recorded rate becomes the minimum. The static buffers are
     * cleared for every instance, and the StressModule singleton is reset alongside.
     */
    public void start() {

        m_RevisionProc.reset();
        m_P = 1f;
        m_Q = 0.00001f;
        m_R = 0.001f;
        m_ResultValue_next = 0.0f;
        m_ResultValue = 0.0f;
        m_P_next = 0.0f;
        m_K = 0.0f;

        m_iMaxHR = 0;
        m_iMinHR = 9999;
        m_arrHR.clear();

        m_SearchCount = 0;

        m_ColorList.clear();
        m_ThreeMoveAvgColorList.clear();
        m_CutAvgColorList.clear();
        m_TimeList.clear();


        _STATUS_ = STATUS_SCAN;
        StressModule.getInstance().reSet();
    }

    public void stop() {
        _STATUS_ = STATUS_END;
    }


    public void PreviewFrame(byte[] data) {

        switch( _STATUS_ ) {
            case STATUS_SCAN:
            case STATUS_MEASURE:
                try {
                    // Margins of a quarter of each dimension restrict sampling to the central half
                    // of the frame.
                    int colorR = (int) decodeYUV420SP_y(data, m_iSizeW, m_iSizeH, m_iSizeW/4, m_iSizeH/4);

                    // Add Color
                    int beforecolor = -1;
                    // On an empty list, -1 lets the first frame through unless its value is
                    // exactly -1.
                    if (m_ColorList.size() > 0) beforecolor = m_ColorList.get(m_ColorList.size()-1).color;
                    if( beforecolor != colorR ) {
                        long tmptime = System.currentTimeMillis();
                        m_ColorList.add( new COLORDATA(colorR,tmptime) );

                        // get ThreeMove Avg Color
                        if( m_ColorList.size() >= 3 ) {
                            COLORDATA M1 = m_ColorList.get( m_ColorList.size()-3 );
                            COLORDATA M2 = m_ColorList.get( m_ColorList.size()-2 );
                            COLORDATA M3 = m_ColorList.get( m_ColorList.size()-1 );
                            int threeAvg = (M1.color + M2.color + M3.color) / 3;

                            m_ThreeMoveAvgColorList.add( new COLORDATA(threeAvg, M3.time) );
                            int iResult = setCutLine();
                            // Only accepted intervals give a positive result, so rejected ones
                            // leave the last shown value.
                            if( iResult > 0 ) {
                                m_textHR.setText( String.format("%d", iResult) );
                            }
                        }
                    }
                    else {
                        // 동일한 값이면 시간정보만 변경
                        COLORDATA M1 = m_ColorList.get( m_ColorList.size()-1 );
                        // A repeated value keeps one sample whose time moves to the latest frame
                        // carrying it.
                        M1.time = System.currentTimeMillis();
                    }
                } catch (Exception e) {
                }
                break;
            case STATUS_END:
                break;
        }

        // Runs in every status, including STATUS_END.
        clearMData();
    }


    private void setMinMax(int hr) {
        if( hr > m_iMaxHR ) m_iMaxHR = hr;
        if( hr < m_iMinHR ) m_iMinHR = hr;
    }


    /**
     * Needs ten colour samples. It averages the ten newest, stamps that average with the newest
     * time, then checks for a trough end.
     */
    private int setCutLine() {
        if( m_ColorList.size() < SEARCH_CUT_LINE ) {
            return -1;
        }

        int iCutAvg = 0;
        long timeValue = 0;

        for( int i=(m_ColorList.size() - SEARCH_CUT_LINE); i<m_ColorList.size(); i++ ) {
            COLORDATA cdata = m_ColorList.get(i);
            iCutAvg += cdata.color;
            timeValue = cdata.time;
        }

        iCutAvg = iCutAvg/SEARCH_CUT_LINE;
        COLORDATA newCutColor = new COLORDATA(iCutAvg, timeValue);
        m_CutAvgColorList.add(newCutColor);

        return SearchBotList();
    }


    /**
     * While the moving average is below the cut line, its samples are collected. The first sample
     * at or above the line ends the trough, so catchRRPeak runs once for that trough and the
     * collection is cleared.
     */
    private int SearchBotList() {
        int iResult = -1;
        COLORDATA cutAvg    = m_CutAvgColorList.get(m_CutAvgColorList.size()-1);
        COLORDATA threeAvg  = m_ThreeMoveAvgColorList.get(m_ThreeMoveAvgColorList.size()-1);

        if( threeAvg.color < cutAvg.color ) {
            m_bInBottom = true;

            // R-Wave search
        } else {
            m_bInBottom = false;
            if( m_SearchList.size() > 0 ) {
                iResult = catchRRPeak();
                m_SearchList.clear();
            }
        }

        if (m_bInBottom) {
            m_SearchList.add(threeAvg);
        }
        return iResult;
    }


    /**
     * The strict less-than keeps the first of equal minima as the beat time. Intervals from 400 to
     * 1500 ms, which is 150 down to 40 bpm, are accepted; others reset the scan count and return
     * -1. For example, 800 ms gives 75 bpm.
     */
    private int catchRRPeak() {
        COLORDATA RPeak = null;
        int botcolor = 99999;
        int iResult = -1;

        for (int i = 0; i < m_SearchList.size(); i++) {
            COLORDATA bot = m_SearchList.get(i);

            if (bot.color < botcolor) {
                RPeak = bot;
                botcolor = bot.color;
            }
        }

        if (RPeak != null) {
            m_TimeList.add(RPeak.time);
        }

        // Two beat times are needed; clearMData caps the list at 20.
        if( m_TimeList.size() >= 2 ) {
            long p1 = m_TimeList.get( m_TimeList.size()-2 );
            long p2 = m_TimeList.get( m_TimeList.size()-1 );

            iResult = (int)(p2 - p1);

            // 40bpm ~ 150bpm
            if( iResult < 400 || iResult > 1500 ) {
                m_SearchCount = 0;
                iResult = -1;
            }
            else
            {
                switch (_STATUS_)
                {
                    case STATUS_SCAN:
                        m_SearchCount++;
                        // The fifth consecutive valid interval switches to measuring, because the
                        // count must exceed 4.
                        if( m_SearchCount > END_SCAN_COUNT ) {
                            _STATUS_ = STATUS_MEASURE;
                        }
                        // Scan-phase rates are shown but not recorded, so min, max and average
                        // cover only the measuring phase.
                        iResult = 60000 / iResult;
                        break;
                    case STATUS_MEASURE:
                        iResult = (int)m_RevisionProc.revision( p2-p1 );

                        // 스트레스 측정
                        if (m_bStress) {
                            StressModule.getInstance().getMeasureStress(p2 - p1);
                        }
                        // HRRevision returns an interval in milliseconds; it is turned into bpm
                        // before this filter, so this filter smooths rate while HRRevision smooths
                        // interval.
                        iResult = (int)kalman_filter(60000.0f/iResult);
                        m_arrHR.add(iResult);
                        setMinMax(iResult);
                        m_imgHeart.startAnimation(m_HeartbeatAni);
                        break;
                }
            }
        }

        return iResult;
    }

    /**
     * Same step as HRRevision's filter, but in float and without truncation.
     */
    private float kalman_filter(float rr) {
        m_ResultValue_next = m_ResultValue;
        m_P_next = m_P + m_Q;
        m_K = m_P_next / (m_P_next + m_R);
        m_ResultValue = m_ResultValue_next + (m_K * (rr - m_ResultValue_next));
        m_P = (1f - m_K ) * m_P_next;
        return m_ResultValue;
    }
}
