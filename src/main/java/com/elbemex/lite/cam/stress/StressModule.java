/*
 * One shared instance collects intervals through getMeasureStress. reSet must run before each
 * measurement because the list persists between measurements. getMeasureProgress reports how many
 * of the 30 intervals have arrived, and getStressResult turns them into a score.
 */
package com.elbemex.lite.cam.stress;

import java.util.ArrayList;

/**
 * Collects beat intervals during a stress measurement and rates stress from their variability
 * (RMSSD): the steadier the beats, the higher the stress.
 */
public class StressModule {
	private static final int DEF_INTERVAL_COUNT = 30;	// intervals for one measurement

	private static StressModule Instance = new StressModule();
	private ArrayList<Long> m_arrRR = new ArrayList<Long>();

	public static StressModule getInstance() {
		return Instance;
	}

	private StressModule() {
	}

	public void reSet() {
		m_arrRR.clear();
	}

	/**
	 * Adds one beat interval in ms; intervals past the measurement's count are not kept.
	 */
	public void getMeasureStress(long rr) {
		if (m_arrRR.size() < DEF_INTERVAL_COUNT)
			m_arrRR.add(rr);
	}

	/**
	 * Collected share of the measurement in percent, 100 when done.
	 */
	public float getMeasureProgress() {
		return m_arrRR.size() * 100.f / DEF_INTERVAL_COUNT;
	}

	/**
	 * 100 less the RMSSD in ms, within 0..100; 0 with fewer than two intervals.
	 */
	public float getStressResult() {
		if (m_arrRR.size() < 2)
			return 0.f;
		// Example: intervals 800, 820 and 790 give differences of 20 and -30. Their squares sum to
		// 1300, so RMSSD is sqrt(1300/2), about 25.5, and the score is about 74.5.
		double sum = 0;
		for (int i = 1; i < m_arrRR.size(); i++) {
			double diff = m_arrRR.get(i) - m_arrRR.get(i - 1);
			sum += diff * diff;
		}
		float rmssd = (float) Math.sqrt(sum / (m_arrRR.size() - 1));
		return Math.max(0.f, Math.min(100.f, 100.f - rmssd));
	}
}
