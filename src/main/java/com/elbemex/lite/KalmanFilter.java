/*
 * Smooths a stream of float readings with a one-dimensional Kalman filter whose estimate and error
 * variance persist between calls until clear resets them.
 */
package com.elbemex.lite;

public class KalmanFilter 
{
	private float m_ResultValue;
	
	private float m_K;
	private float m_P;
	private float m_Q;
	private float m_P_next;
	private float m_ResultValue_next;
	
	public static final float DEF_MAG_R = 0.001f;
	public static final float DEF_ACCE_R = 0.001f;
	public static final float DEF_GYRO_R = 0.001f;

    public KalmanFilter()
    {
    	clear();
    }

	public void clear()
	{
		m_P = 1.0f;
		m_Q = 1.0E-5f;
	
		m_ResultValue = 0.0f;
	
		m_K = 0;
		m_P_next = 0;
		m_ResultValue_next= 0;
	}
	
	public float kalman_filter(float value, float r)
	{
		m_ResultValue_next = m_ResultValue;
		m_P_next = m_P + m_Q;
		// A gain near 1 trusts the reading: the first call after clear with r 0.001 and value 100
		// gives K ≈ 0.999 and a result near 99.9.
		m_K = m_P_next / (m_P_next + r);
		m_ResultValue = m_ResultValue_next + m_K * (value - m_ResultValue_next);
		m_P = (1.0f - m_K) * m_P_next;
	
		return m_ResultValue;
	}
	
	public float kalman_filter(float value)
	{
		m_ResultValue_next = m_ResultValue;
		m_P_next = m_P + m_Q;
		m_K = m_P_next / (m_P_next + DEF_MAG_R);
		m_ResultValue = m_ResultValue_next + m_K * (value - m_ResultValue_next);
		m_P = (1.0f - m_K) * m_P_next;
	
		return m_ResultValue;
	}
}
