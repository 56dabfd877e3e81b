/*
 * Shows elapsed time as a clockwise red wedge inside a ring: a dark disc as wide as the view, a
 * white disc 10 dp smaller in radius, the wedge from 12 o'clock, then a dark center disc 30 dp
 * smaller that leaves only a band of white and red visible. addTime sets the sweep angle and reset
 * clears it.
 */
package com.elbemex.lite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TimeCircle extends View
{
	private int maxY;
	private int maxX;
	private float currentDegress;

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHight(heightMeasureSpec));
	}
	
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
	
	public TimeCircle(Context context) 
	{
		super(context);
	}
	
	public TimeCircle(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public TimeCircle(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		Paint paint = new Paint();
		
		paint.setColor(0xFFEEEEEE);
		
		paint.setAntiAlias(true);
		
		// Centers the circle vertically when the view is taller than wide; maxX / 2 is integer
		// division, so odd widths lose half a pixel.
		float stpos = (maxY - maxX) / 2.0f;
		paint.setColor(0xFF1F2042);
		canvas.drawCircle(maxX / 2, maxX / 2 + stpos, maxX / 2, paint);
		
		paint.setColor(0xFFFFFFFF);
		canvas.drawCircle(maxX / 2, maxX / 2 + stpos, maxX / 2 - getDp(10), paint);
		
		paint.setColor(0xFFE9575B);
		// Start angle −90 is straight up; a positive sweep runs clockwise.
		canvas.drawArc(getDp(10), stpos + getDp(10), maxX - getDp(10), maxX + stpos - getDp(10), -90, currentDegress, true, paint);
		
		paint.setColor(0xFF1F2042);
		canvas.drawCircle(maxX/2, maxX /2 + stpos, maxX / 2 - getDp(30), paint);
	}
	
	public void reset()
	{
		currentDegress = 0;
		invalidate();
	}
	
	public void addTime(float currentTime, float maxTime)
	{
		float per = (currentTime * 100) / maxTime;
		
		// currentTime 30 and maxTime 120 give 25% and a 90 degree sweep.
		currentDegress = ((per * 360) / 100);
		
		// A zero or negative sweep is still stored but skips the redraw.
		if(currentDegress <= 0)
			return;
		
		invalidate();
	}
	
	private float getDp(float size)
	{
		float scale = this.getResources().getDisplayMetrics().density;
		return size * scale + 0.5f;
	}
}
