package com.elbemex.lite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.Vector;

/**
 * Scrolling line trace of the last MAX_HR_COUNT pulse values, scaled vertically between the
 * smallest and largest value it holds.
 */
public class HRSign extends View
{
	private int maxY;
	private int maxX;
	
	private final int MAX_HR_COUNT = 50;
	Vector<Float> pointvec = new Vector<Float>();
	
	private float maxHeartRate;
	private float minHeartRate;

	public HRSign(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	public HRSign(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public HRSign(Context context) 
	{
		super(context);
	}
	
	/**
	 * Fills the trace with 50 copies of half the current maximum, which is 0 before any addPulse.
	 * Max and min are not recomputed here.
	 */
	public void reset()
	{
		pointvec.clear();
		float per = maxHeartRate / 2;
		int n;
		
		for(n = 0 ; n < MAX_HR_COUNT ; n++)
		{
			pointvec.add(per);
		}
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHight(heightMeasureSpec));
	}

	/**
	 * Only an EXACTLY spec gives a non-zero size, so the view needs fixed dimensions in layout.
	 * The result is cached for onDraw.
	 */
	private int measureHight(int measureSpec)
	{
		int result = 0;
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);

		if (mode == MeasureSpec.EXACTLY)
		{
			result = size;
		} else if (mode ==MeasureSpec. AT_MOST){
			result = Math.min(result, size);
		}

		maxY = result;
		
		return result;
	}

	private int measureWidth(int measureSpec)
	{
		int result = 0;
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);

		if (mode == MeasureSpec.EXACTLY)
		{
			result = size;
		} else if (mode == MeasureSpec.AT_MOST) {
			result = Math.min(result, size);
		}

		maxX = result;

		return result;
	}
	
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// A line needs two samples; a single one, as after the first addPulse, draws nothing.
		if(pointvec.size() < 2)
			return;
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFB802B2);
        float density = this.getResources().getDisplayMetrics().density;
        int linesize = (int) (2 * density + 0.5f);
		paint.setStrokeWidth(linesize);
		
		int count = MAX_HR_COUNT;
		// Integer division: 1080 px / 50 gives 21 px per step.
		int widthcount = maxX / count;
		int poscount = MAX_HR_COUNT;
		
		Path path = new Path();
		
		float point1 = pointvec.get(0);
		float point2 = pointvec.get(1);
		
		// Index 0, the oldest sample, starts at x = 50 * widthcount, and each later sample steps
		// one slot left.
		path.moveTo(poscount * widthcount, realPoint(point1));
		poscount--;
		
		// newest samples are drawn from the right edge towards the left, each line ending at point2,
		// the last one at the newest sample
		for(int n = 0 ; n < pointvec.size() -1 ; n++)
		{
			point2 = pointvec.get(n + 1);
			
			path.lineTo(poscount * widthcount, realPoint(point2));
			poscount--;
			
			if(poscount < 0)
				break;
		}
		
		canvas.drawPath(path, paint);

	}

	public void addPulse(float value)
	{
		pointvec.add(value);
		// The range is taken before trimming, so the sample about to be dropped still counts.
		setMaxHR();
		if(pointvec.size() > MAX_HR_COUNT)
			pointvec.remove(0);
		invalidate();
	}
	
	private void setMaxHR()
	{
		float value;
		
		maxHeartRate = 0;
		// Any real sample replaces this start value. With no samples, max stays 0.
		minHeartRate = 10000000000f;
		
		for(int n = 0 ; n < pointvec.size() ; n++)
		{
			value = pointvec.get(n);
			if(maxHeartRate < value)
				maxHeartRate = value;
			if(minHeartRate > value)
				minHeartRate = value;
		}
	}
	
	/**
	 * Maps a value to y in [5, maxY - 5], with larger values lower on screen. Example: min 60, max
	 * 100, maxY 210, value 80 gives 50%, so y = 100 + 5 = 105. With no range (max equals min) every
	 * value is taken as 50%.
	 */
	public float realPoint(float data)
	{
		float per;
		float size = (Math.abs(maxHeartRate) - Math.abs(minHeartRate));
		
		per = (size == 0) ? 50 : ((data - minHeartRate) * 100) / size;
		float result =  per * (maxY - 10) / 100;
		
		return result + 5;
	}
}
