/*
 * Custom view that draws the values in mBars as red dashed vertical bars, one line per value,
 * rising from the bottom edge. Each value is a percentage of the view height. Bars are evenly
 * spaced, with a gap of a quarter bar width before each bar and after the last. setBars must run
 * before the first draw, since onDraw reads mBars.length; reset loads a fixed ten-value sample and
 * redraws.
 */
package com.fenberia.cv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenberia.cv.utils.Logs;

public class CvBarPanelView extends View
{
 	private static final String TAG = "CvBarPanelView";
 	private static final float BAR_OFFSET = 25F; 
	private final int MAX_BAR = 100;
	private short[] mBars;
	private Rect mBarsRect;
	
	Paint paint = new Paint();
	
	@Override
	 protected void onDraw(Canvas canvas)
	 {
		super.onDraw(canvas);
		
		logLayoutParams();
		
		// Paint settings are applied again on every draw; the dash pattern of 6 on and 2 off runs
		// along each vertical line.
		paint.setPathEffect(new DashPathEffect(new float[] { 6, 2 }, 1));
	    paint.setColor(0xFFD93840);
        paint.setAntiAlias(true);
        
        float w = getWidth();
        float h = getHeight();
        // bar width such that all bars and the BAR_OFFSET percent gaps (one more gap than bars) fill the view
        float pw = w / ((mBars.length + 1) * BAR_OFFSET / 100F + mBars.length);
 	    paint.setStrokeWidth(pw); 

        float startX = 0, startY = 0, stopX = 0, stopY = 0;
        
        // startX is the centre line of the current bar
        startX = -0.5F * pw;
        
        for (int i = 0; i < mBars.length; i++) 
        {
        	// Each step adds one gap and one bar width. For example, width 1000 with ten bars
        	// gives pw = 1000 / (11 * 0.25 + 10) ≈ 78.4, a first centre of 0.75 * pw ≈ 58.8 and a
        	// last centre of 12 * pw ≈ 941.2, which leaves a quarter-bar gap at the right edge.
        	startX += BAR_OFFSET * pw / 100F + pw;
 	        stopX = startX;
 	        
 	        // For example, value 40 in a view 200 px high gives startY = 60 * 200 / 100 = 120, so
 	        // the bar covers the lower 80 px.
 	        startY = (MAX_BAR - mBars[i]) * h / MAX_BAR;
 	        stopY = h;
 	        
	        canvas.drawLine(startX, startY, stopX, stopY, paint);
	        
	        Logs.Logi(false, "CvBarPanelView", "VAL: "+mBars[i]+" startX: "+startX + " stopX: "+stopX + " startY: "+startY + " stopY: "+ stopY);
        }
	 }


	public CvBarPanelView(Context context)
	{
		 super(context);

		Logs.Logi(false, "CvBarPanelView", "CvBarPanelView"); 
		
		// The view fills its RelativeLayout parent in both directions.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT ); 
		 
	    setLayoutParams(lp);
         
	    logLayoutParams();
	}
	
	
	private void scaleBars(){
		
		int max = 0;
		for (int i = 0; i < mBars.length; i++) 
	        if(mBars[i]>max)
	        	max = mBars[i];
		
		Logs.Logi(false, "CvBarPanelView", "scaleBars: "+max);
		
		if(max > MAX_BAR)
		{
			for (int i = 0; i < mBars.length; i++) 
		        mBars[i] = (short)(mBars[i]*100./MAX_BAR);
		}
	}
	
	public void reset(){
		
		short[] data = new short[10];
        data[0] = 10;
        data[1] = 20;
        data[2] = 30;
        data[3] = 40;
        data[4] = 50;
        data[5] = 50;
        data[6] = 40;
        data[7] = 30;
        data[8] = 20;
        data[9] = 10;
        
		setBars(data);
        
        invalidate();
	}

	
	private void logLayoutParams(){

		Point point = new Point();
		Rect r = new Rect();
		getGlobalVisibleRect(r,point);

		Logs.Logi(false, "CvBarPanelView", "getMeasuredWidth: "+getMeasuredWidth() + " getMeasuredHeight: "+getMeasuredHeight());
		Logs.Logi(false, "CvBarPanelView", "getWidth: "+getWidth() + " getHeight: "+getHeight());
		Logs.Logi(false, "CvBarPanelView", "getBottom: "+getBottom() + " getTop: "+getTop());
		
		if(r != null)
			Logs.Logi(false, "CvBarPanelView", " r.left: "+r.left+" r.top: "+ r.top);	
	}
	
	public void setBars(short[] bars)
	{
		Logs.Logi(false, "CvBarPanelView", "setBars");
		mBars = bars;
	}
}
