/*
 * Corrects beat-to-beat intervals given in milliseconds by rejecting outliers. Each call records
 * the instantaneous rate 60000/rr. The first ten calls return rr unchanged. After that, a new rate
 * outside the mean of the last five plus or minus twice the standard deviation of the last ten is
 * replaced by a Kalman-filtered interval. reset must run before the first revision, since the
 * filter constants are set only there.
 */
package com.elbemex.lite.cam;

import java.util.ArrayList;

public class HRRevision {

    /**
     * Number of rates kept before outlier checks begin, and the window of the standard deviation.
     */
    private static final int DEF_REVISION_AVG_SIZE = 10;
    private float m_R;
    private float m_Q;
    private float m_P;
    private float m_K;
    private float m_P_next;
    private float m_ResultValue;
    private float m_ResultValue_next;
    private ArrayList<Float> m_arrOriHR = new ArrayList<Float>();

    /**
     * P starts large next to Q and R, so the first gain is about 1.00001/1.00101, roughly 0.999,
     * and the first estimate lands almost on the first input.
     */
    public void reset() {
        m_arrOriHR.clear();
        m_P = 1.0f;
        m_Q = 0.00001f;
        m_R = 0.001f;
        m_ResultValue = 0.0f;
        m_K = 0.0f;
        m_P_next = 0.0f;
        m_ResultValue_next = 0.0f;
    }


    /**
     * rr must be nonzero, because the long division 60000/rr throws on zero. For example, with a
     * recent mean of 75 and a standard deviation of 3, the band is 69 to 81. An rr of 600 means
     * 100 bpm, so the Kalman estimate is returned instead, while an rr of 800 means 75 bpm and is
     * returned as is. The outlier's raw rate is still added to the history.
     */
    public long revision(long rr) {

        float prev_rr = 0;
        long l_rr = 0;
        long kalman_rr = 0;
        long oriRR = rr;
        long newhr = 60000 / rr;

        if (m_arrOriHR.size() < DEF_REVISION_AVG_SIZE) {
            // Integer division drops the fraction before boxing, e.g. rr 850 records 70.
            m_arrOriHR.add( Float.valueOf(60000 /rr) );
        }
        else {

            float stdev = getStdev();
            if (stdev < 2.5f) stdev = 2.5f;

            prev_rr = getRevisionAvg5();
            float prev_p2 = prev_rr + (2.0f * stdev);
            float prev_m2 = prev_rr - (2.0f * stdev);

            // Runs on every call past warm-up, not only on outliers, so the estimate follows all
            // intervals.
            kalman_rr = kalman_filter(rr);
            if (newhr > prev_p2 || newhr < prev_m2) {
                oriRR = kalman_rr;
                l_rr = (long) (60000.0f /kalman_rr);
            }
            m_arrOriHR.add( Float.valueOf(60000 /rr) );
            rr = oriRR;
        }
        return rr;
    }


    /**
     * One scalar Kalman step with a constant model: it predicts the variance as P plus Q, blends
     * the input in with gain K, then shrinks P. As P falls, K falls too, so each new input moves
     * the estimate less. The result is truncated to a long.
     */
    private long kalman_filter(long rr) {
        m_ResultValue_next = m_ResultValue;
        m_P_next = m_P + m_Q;
        m_K = m_P_next / (m_P_next + m_R);
        m_ResultValue = m_ResultValue_next + (m_K * (rr - m_ResultValue_next));
        m_P = (1f - m_K ) * m_P_next;
        return (long)m_ResultValue;
    }

    /**
     * Reads the five newest entries; this is reached only once the history holds ten.
     */
    private float getRevisionAvg5() {
        float avg = 0.0f;
        for (int i=m_arrOriHR.size()-1; i>=m_arrOriHR.size()-5; i--) {
            avg = avg + m_arrOriHR.get(i).floatValue();
        }
        avg = avg / 5.0f;
        return avg;
    }

    /**
     * Population standard deviation of the ten newest rates; it divides by 10, not 9.
     */
    private float getStdev() {
        float avg = 0.0f;
        for (int i=m_arrOriHR.size()-1; i>=m_arrOriHR.size()-DEF_REVISION_AVG_SIZE; i--) {
            avg = avg + m_arrOriHR.get(i).floatValue();
        }
        avg = avg / DEF_REVISION_AVG_SIZE;

        float vz = 0.0f;
        float dist = 0.0f;

        for (int i=m_arrOriHR.size()-1; i>=m_arrOriHR.size()-DEF_REVISION_AVG_SIZE; i--) {
            vz = m_arrOriHR.get(i).floatValue() - avg;
            vz = vz * vz;
            dist = dist + vz;
        }

        dist = dist / DEF_REVISION_AVG_SIZE;
        dist = (float)Math.sqrt( Math.abs(dist) );

        return dist;
    }


}
