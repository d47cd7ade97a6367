/*
 * Custom view that draws a ring gauge and up to five lines of centred text inside it. The ring is
 * a grey full circle with a blue arc over it whose sweep is mProgress divided by mMax, starting at
 * the top and running clockwise. Each text line is drawn only while its show flag is set. The
 * setters only store values and flags and never call invalidate, so the caller has to request a
 * redraw. When mSplashTime is true, the time is drawn with a space in place of the colon, and a
 * handler message 500 ms later clears the flag and redraws it with the colon. This gives a blink
 * each time the caller sets the flag again.
 */
package com.example.administrator.kfire.diantaolu.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.example.administrator.kfire.diantaolu.app.DianTaoLuApplication;

import java.text.SimpleDateFormat;

@SuppressLint("HandlerLeak")
public class RoundProgressBar extends View 
{
    public boolean   mShowTemperature; 
	public boolean   mShowWay;
    public boolean   mShowFireStrong;
    public boolean   mShowFireStep;
    public boolean   mShowTimeRemain;  
    
	/**
	 * These two colours and the colors array are not read by any drawing code in this class.
	 */
	public int       mOutRoundColor   = Color.argb(60,  255, 255, 255);
	public int       mCenterRoundColor= Color.argb(255, 255, 255, 255);
	
    public int       mProgressRoundColor   = Color.argb(255, 49,  154, 255);
    public int       mProgressRoundBgColor = Color.argb(100, 128, 128, 128);
    public int       mProgressWidth   = 6;
    public int       colors[]         = new int[]{Color.WHITE, Color.RED};
	
	public int       mTextColor       = Color.argb(255, 49, 154, 255);
	public float     mTemperatureSize = 40;
    public float     mWaySize         = 40;
    public float     mFireStrongSize  = 70;
    public float     mFireStepSize    = 40;
    public float     mTimeRemainSize  = 40;
    
    public float     mProgress        = 0;
    /**
     * Progress value that fills the whole ring. With the default 2200, a progress of 1100 fills
     * half of it.
     */
    public float     mMax             = 2200;
    
    public String    mTemperature;
    public String    mWay;
    public String    mTimeRemain;   
    public String    mFireStrong;
    public String    mFireStep;    
 
    public int       mWidth;
    public int       mHeight;
    
    public int       mPaddingX;
    
    /**
     * Picks which time format onDraw uses. It is cleared again by mSplashHandle.
     */
    public boolean   mSplashTime      = false;
    
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("HH:mm:ss.S");
    private Paint    mPaint  = new Paint();


    public RoundProgressBar(Context context) 
    {
        super(context);
        init();
    }

    public RoundProgressBar(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        init();
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        init();
    }
    
    public void init()
    {
        mShowTemperature     = false;
    	mShowWay             = false;
        mShowFireStep        = false;
        mShowFireStrong      = false;
        mShowTimeRemain      = false;
        
        mTemperature         = "0℃";
        mWay                 = "菜单模式";
        mTimeRemain          =  "00:00:00";
        mFireStrong          = "0W";
        mFireStep            = "";
        
        // Screens 480 px wide or narrower get text that is 10 px smaller, for example 60 instead
        // of 70 for the power line.
        if(DianTaoLuApplication.SCREEN_WIDTH <= 480)
        {
        	mTemperatureSize = 30;
            mWaySize         = 30;
            mFireStrongSize  = 60;
            mFireStepSize    = 30;
            mTimeRemainSize  = 30;  
        }
        else
        {
        	mTemperatureSize = 40;
            mWaySize         = 40;
            mFireStrongSize  = 70;
            mFireStepSize    = 40;
            mTimeRemainSize  = 40;
        }
       
    }
    
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) 
    {
        super.onDraw(canvas);
 
        /**
         * 画最下面的弧形
         */
        mWidth  = getWidth();
        mHeight = getHeight();
        mPaddingX = 0;
        
        // Fits the gauge into a square of side min(width, height). If the view is wider, mPaddingX
        // centres the square horizontally. For 800x600, mPaddingX = 100 and mWidth = 600. A taller
        // view is not centred vertically.
        if(mWidth > mHeight)
        {
        	mPaddingX = (mWidth - mHeight)/ 2;  
        	mWidth    = mHeight;
        }
        	 
        mPaint.setAntiAlias(true);  
        
        // The ring is inset by one eighth of the side on each edge. For a side of 600, padding =
        // 75 and the ring rectangle is (175,75)-(625,525) in the 800x600 case.
        int    padding = mWidth / 8;
        
        mPaint.setStrokeWidth(mProgressWidth); 
        mPaint.setColor(mProgressRoundBgColor);  
        mPaint.setStyle(Paint.Style.STROKE); 
        RectF progressRectF = new RectF(new Rect(mPaddingX + padding, padding, padding * 7 + mPaddingX, padding * 7));
        canvas.drawArc(progressRectF, 0, 360, false, mPaint); 
       
        /**
         * 画进度百分比
         */
        mPaint.setColor(mProgressRoundColor); 
        // A start angle of -90 puts the arc at 12 o'clock, and the sweep scales linearly with
        // progress. For example, 550 of 2200 gives 90 degrees, a quarter turn.
        canvas.drawArc(progressRectF, -90, 360 * mProgress / mMax, false, mPaint);  //根据进度画圆弧  
        // Clears the stroke settings so the text helpers start from a default paint. Each helper
        // then sets its own size, colour, fill and centre alignment.
        mPaint.reset();
        
        drawTemperatureTv(canvas);
        drawWayTv(canvas);
        drawFireTv(canvas);
        drawFireStepTv(canvas);
        
        if(mSplashTime)
        {
            drawSplashTimeTv(canvas);
        }
        else
        {
        	 drawTimeTv(canvas);
        }
    }
    
    public void setMax(float pMax)
    {
    	mMax = pMax;
    }
    
    public void setProgress(float pProgress)
    {
    	mProgress = pProgress;
    }
    
    public float getMax()
    {
    	return mMax;
    }
    
    public float getProgress()
    {
    	return mProgress;
    }
    
    public void setTemperatureTv(String pStr)
    {
    	mTemperature = pStr;
    }
    
    public void setWayTv(String pStr)
    {
    	mWay = pStr;
    }
    
    public void setTimeTv(String pStr)
    {
    	mTimeRemain = pStr;
    }
    
    public void setFireTv(String pStr)
    {
    	mFireStrong = pStr;
    }
    
    public void setFireStepTv(String pStr)
    {
    	mFireStep = pStr;
    }
    
    public void ShowTemperature(boolean yes)
    {
    	mShowTemperature = yes;
    }
    
    public void ShowWay(boolean yes)
    {
    	mShowWay = yes;
    }
    
    public void ShowFireStrong(boolean yes)
    {
    	mShowFireStrong = yes;
    }
    
    public void ShowFireStep(boolean yes)
    {
    	mShowFireStep = yes;
    }
    
    public void ShowRemainTime(boolean yes)
    {
    	mShowTimeRemain  = yes;
    }

	public boolean isSplashTime()
	{
		return mSplashTime;
	}

	public void setSplashTime(boolean splashTime)
	{
		mSplashTime = splashTime;
	}

	/**
	 * Created at construction with the no-argument Handler constructor, so it runs on the looper
	 * of the thread that builds the view. It ignores the message content and always ends splash
	 * mode and redraws.
	 */
	public Handler mSplashHandle = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			mSplashTime = false;
			invalidate();
		}
	};
    
    public void drawTemperatureTv(Canvas canvas)
    {
    	if(mShowTemperature)
    	{
    		 mPaint.setTextSize(mTemperatureSize);
    	     mPaint.setColor(mTextColor);
    	     mPaint.setStyle(Paint.Style.FILL);
    	     mPaint.setTextAlign(Paint.Align.CENTER);
    	     // Baseline at two eighths of the side plus half the text size. With side 600 and size
    	     // 40, that is y = 170.
    	     canvas.drawText(mTemperature, mWidth / 2 + mPaddingX, (mWidth / 8) * 2 + mTemperatureSize/ 2, mPaint);
    	}
    }
    
    public void drawWayTv(Canvas canvas)
    {
    	if(mShowWay)
    	{
    		 mPaint.setTextSize(mWaySize);
    	     mPaint.setColor(mTextColor);
    	     mPaint.setStyle(Paint.Style.FILL);
    	     mPaint.setTextAlign(Paint.Align.CENTER);
    	     // Baseline at three eighths of the side, y = 225 for a side of 600.
    	     canvas.drawText(mWay, mWidth / 2 + mPaddingX, (mWidth / 8) * 3, mPaint);
    	}
    }
    
    public void drawFireTv(Canvas canvas)
    {
    	if(mShowFireStrong)
    	{
    		 mPaint.setTextSize(mFireStrongSize);
    	     mPaint.setColor(mTextColor);
    	     mPaint.setStyle(Paint.Style.FILL);
    	     mPaint.setTextAlign(Paint.Align.CENTER);
    	     // Baseline at the centre plus half the text size, so large power text sits around the
    	     // middle: 300 + 35 = 335 for side 600 and size 70.
    	     canvas.drawText(mFireStrong, mWidth / 2 + mPaddingX, (mWidth / 2) + mFireStrongSize / 2, mPaint);
    	}
    }
    
    public void drawFireStepTv(Canvas canvas)
    {
    	if(mShowFireStep)
    	{
    		 mPaint.setTextSize(mFireStepSize);
    	     mPaint.setColor(mTextColor);
    	     mPaint.setStyle(Paint.Style.FILL);
    	     mPaint.setTextAlign(Paint.Align.CENTER);
    	     // Baseline at five eighths of the side plus half of mTimeRemainSize, not of this
    	     // line's own size.
    	     canvas.drawText(getFireStepFormat(), mWidth / 2 + mPaddingX, (mWidth / 8) * 5 + mTimeRemainSize / 2, mPaint);
    	}
    }
    
    public void drawTimeTv(Canvas canvas)
    {
    	if(mShowTimeRemain)
    	{
    		 mPaint.setTextSize(mTimeRemainSize);
    	     mPaint.setColor(mTextColor);
    	     mPaint.setStyle(Paint.Style.FILL);
    	     mPaint.setTextAlign(Paint.Align.CENTER);
    	     // Baseline at six eighths of the side plus half of mFireStrongSize. With side 600 and
    	     // size 70, that is y = 485.
    	     canvas.drawText(getTimeFormat(), mWidth / 2 + mPaddingX, (mWidth / 8) * 6 + mFireStrongSize / 2, mPaint);
    	}
    }

	public void drawSplashTimeTv(Canvas canvas)
	{
		if(mShowTimeRemain)
		{
			mPaint.setTextSize(mTimeRemainSize);
			mPaint.setColor(mTextColor);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setTextAlign(Paint.Align.CENTER);
			// Uses the same position as drawTimeTv, so the two time formats replace each other in
			// place.
			canvas.drawText(getSplashTimeFormat(), mWidth / 2 + mPaddingX, (mWidth / 8) * 6 + mFireStrongSize / 2, mPaint);
			// Each splash draw queues one message that ends splash mode 500 ms later, so the colon
			// version is shown on the next redraw.
			mSplashHandle.sendEmptyMessageDelayed(0, 500);
		}
	}
    
    public String getTimeFormat()
	{
		// mTimeRemain must hold a whole number of seconds as a decimal string, because
		// Integer.valueOf throws NumberFormatException on any other text.
		int    duration         = Integer.valueOf(mTimeRemain);
				
		// Minutes are not wrapped into hours. "125" gives "02:05" and "3700" gives "61:40".
		int    minute              = duration / 60;
		int    second              = duration % 60;
		String strMinute           = String.format("%02d", minute);
		String strSecond           = String.format("%02d", second);
		
		return strMinute + ":" + strSecond;
	}

	public String getSplashTimeFormat()
	{
		int    duration         = Integer.valueOf(mTimeRemain);

		int    minute              = duration / 60;
		int    second              = duration % 60;
		String strMinute           = String.format("%02d", minute);
		String strSecond           = String.format("%02d", second);

		// Same split as getTimeFormat, but with a space between the fields, so "125" gives "02 05"
		// for the blink phase.
		return strMinute + " " + strSecond;
	}
	
	public String getFireStepFormat()
	{
		// Wraps the stored stage text in a fixed prefix and suffix. An empty mFireStep leaves only
		// those two parts.
		return "第" + mFireStep + "阶段";
	}
}
