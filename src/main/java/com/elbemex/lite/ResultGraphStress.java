/*
 * Draws the same three-band bar as the heart-rate result view but places the dark marker linearly
 * along the whole bar from the value given to setStress, with 0 at the left end and 100 at the
 * right. Layout uses maxX and maxY stored by onMeasure, so onDraw needs a measure pass first.
 */
package com.elbemex.lite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ResultGraphStress extends View
{
	private int maxY;
	private int maxX;
	
	private float mStress = 0;
	
	public ResultGraphStress(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	public ResultGraphStress(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public ResultGraphStress(Context context) 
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
		float curpos = getStressPos(mStress);
		posy = maxY / 2.0f;
		
		// The marker is 4 dp wide and 25 dp tall, centered on the bar's vertical middle.
		canvas.drawRoundRect(curpos - getDp(2), posy - getDp(12.5f), curpos + getDp(2), posy + getDp(12.5f), 3, 3, paint);
	}
	
	public void setStress(float stress)
	{
		mStress = stress;
		invalidate();
	}

	private float getStressPos(float stress)
	{
		float size = maxX - getDp(20);
		// No clamping: values below 0 or above 100 put the marker outside the bar. At density 1
		// with maxX 320, size is 299.5 and stress 40 gives 119.8 + 10.5 = 130.3.
		float per = size * stress / 100;
		
		return per + getDp(10);
	}
	
	private float getDp(float size)
	{
		float scale = this.getResources().getDisplayMetrics().density;
		// Scales dp to pixels by screen density, adding 0.5 without rounding.
		return size * scale + 0.5f;
	}
}
