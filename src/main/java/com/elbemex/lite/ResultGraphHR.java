/*
 * Draws a horizontal bar of three equal colored bands, spanning the view width less a 10 dp margin
 * on each side, with a dark vertical marker placed on it for the heart rate given to setHR. The
 * bands stand for 40–60, 60–90 and 90–150 bpm, and getHRPos maps the rate linearly inside its
 * band. Sizes come from maxX and maxY, which only onMeasure sets, so drawing depends on a measure
 * pass having run first.
 */
package com.elbemex.lite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ResultGraphHR extends View
{
	public static final int DEF_NORMAL_HR1 = 60;
	public static final int DEF_NORMAL_HR2 = 90;
	public static final int DEF_MIN_HR = 40;
	public static final int DEF_MAX_HR = 150;
	
	private int maxY;
	private int maxX;
	
	/**
	 * Raw rate from setHR; clamping to the bar range happens only when drawing.
	 */
	private int mCurrentHR = 0;
	
	public ResultGraphHR(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	public ResultGraphHR(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public ResultGraphHR(Context context) 
	{
		super(context);
	}
	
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
	
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(0);
		paint.setStyle(Paint.Style.FILL);
		
		float posx = getDp(10);
		// Bands are 15 dp tall and centered vertically; the marker below is 21 dp tall on the same
		// center.
		float posy = (maxY / 2.0f) - getDp(7.5f);
		float rectsize = (maxX - getDp(20)) / 3;
		
		paint.setColor(0xFF33A68B);
		canvas.drawRect(posx, posy, posx + rectsize, posy + getDp(15), paint);
		
		posx += rectsize;
		paint.setColor(0xFFDEB56A);
		canvas.drawRect(posx, posy, posx + rectsize, posy + getDp(15), paint);
		
		posx += rectsize;
		paint.setColor(0xFFDB5356);
		canvas.drawRect(posx, posy, posx + rectsize, posy + getDp(15), paint);
		
		paint.setColor(0xFF1F2042);
		float curpos = getHRPos(mCurrentHR);
		posy = maxY / 2.0f;
		
		canvas.drawRoundRect(curpos - getDp(2), posy - getDp(10.5f), curpos + getDp(2), posy + getDp(10.5f), 3, 3, paint);
	}
	
	public void setHR(int currentHR)
	{
		mCurrentHR = currentHR;
		invalidate();
	}

	private float getHRPos(int currentHR)
	{
		int tmphr;
		float per;
		
		if(currentHR < DEF_MIN_HR)
			currentHR = DEF_MIN_HR;
		
		if(currentHR > DEF_MAX_HR)
			currentHR = DEF_MAX_HR;
		
		float rectsize = (maxX - getDp(20)) / 3;
		float retval = 0;
		
		if(currentHR <= DEF_NORMAL_HR1)
		{
			tmphr = currentHR - DEF_MIN_HR;
			// Integer division truncates the percentage: 70 bpm gives 1000 / 30 = 33, not 33.3.
			per = (tmphr * 100) / (DEF_NORMAL_HR1 - DEF_MIN_HR);
			retval = rectsize * per / 100;
		}
		else if(currentHR <= DEF_NORMAL_HR2)
		{
			tmphr = currentHR - DEF_NORMAL_HR1;
			per = (tmphr * 100) / (DEF_NORMAL_HR2 - DEF_NORMAL_HR1);
			// Example at density 1 with maxX 320: rectsize is (320 − 20.5) / 3 ≈ 99.8, so 75 bpm
			// gives 50% of the middle band, 49.9, plus one band, 149.8, and the 10.5 margin added
			// on return, ≈ 160.3.
			retval = rectsize * per / 100 + rectsize;
		}
		else
		{
			tmphr = currentHR - DEF_NORMAL_HR2;
			per = (tmphr * 100) / (DEF_MAX_HR - DEF_NORMAL_HR2);
			retval = rectsize * per / 100 + rectsize * 2;
		}
		
		return retval + getDp(10);
	}
	
	private float getDp(float size)
	{
		float scale = this.getResources().getDisplayMetrics().density;
		// The added 0.5 is kept in the float rather than rounded away, so getDp(10) at density 1
		// is 10.5.
		return size * scale + 0.5f;
	}
}
