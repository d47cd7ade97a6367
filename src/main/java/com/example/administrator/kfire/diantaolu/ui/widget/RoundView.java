/*
 * Custom view that draws a simpler ring gauge with two lines of centred text. It fits the drawing
 * into a square of side min(width, height), draws a pale full ring inset by one eighth of that
 * side, and over it a blue arc for mProgress divided by mMax, starting at the top. Both text lines
 * are always drawn, with no show flags. Their first values come at construction from
 * DianTaoLuApplication.getInstance().mHardApi.mHardStatus, so that object must be ready before the
 * view is created. The setters store new values without calling invalidate, so the caller must
 * request a redraw.
 */
package com.example.administrator.kfire.diantaolu.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.example.administrator.kfire.diantaolu.app.DianTaoLuApplication;

import java.text.SimpleDateFormat;

public class RoundView extends View
{
	public String         mWay;

	public String 		  mFireStrong;
	public boolean        mInnerRound;
	public boolean        mOutRound;

	private int      mProgressRoundColor1   = Color.argb(255, 49,  154, 255);
	private int      mProgressRoundBgColor1 = Color.argb(100, 227, 227, 227);
	private int      mProgressRoundColor2   = Color.argb(255, 49,  154, 255);
	private int      mProgressRoundBgColor2 = Color.argb(100, 128, 128, 128);
	private int      mProgressWidth   = 6;
	private int      colors[]         = new int[]{Color.WHITE, Color.RED};

	private int      mTextColor       = Color.argb(255, 49, 154, 255);
	private float    mTemperatureSize = 40;
	private float    mWaySize         = 35;
	private float    mTimeRemainSize  = 40;
	private float    mFireStrongSize  = 65;

	private float     mProgress        = 0;
	/**
	 * Progress value for a full ring. With 3000, a progress of 1500 draws a half circle.
	 */
	private float     mMax             = 3000;

	private int       mWidth;
	private int       mHeight;

	private int       mPaddingX;

	private SimpleDateFormat mDateFormat = new SimpleDateFormat("HH:mm:ss.S");
	private Paint    mPaint  = new Paint();


	public RoundView(Context context)
	{
		super(context);
		init();
	}

	public RoundView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public RoundView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	public void init()
	{
		mWay                 = DianTaoLuApplication.getInstance().mHardApi.mHardStatus.getInOutAllStatus();

		// String.valueOf turns the getStrong result into the text drawn in the middle of the ring.
		mFireStrong          = String.valueOf(DianTaoLuApplication.getInstance().mHardApi.mHardStatus.getStrong());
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

		// A wider view is centred horizontally through mPaddingX. For 500x400, mPaddingX = 50 and
		// the square side is 400.
		if(mWidth > mHeight)
		{
			mPaddingX = (mWidth - mHeight)/ 2;
			mWidth    = mHeight;
		}

		mPaint.setAntiAlias(true);

		int    padding = mWidth / 8;

		mPaint.setStrokeWidth(mProgressWidth);
		mPaint.setColor(mProgressRoundBgColor1);
		mPaint.setStyle(Paint.Style.STROKE);
		// With side 400, padding = 50 and the ring spans (100,50)-(400,350) in the 500x400 case.
		RectF progressRectF = new RectF(new Rect(mPaddingX + padding, padding, padding * 7 + mPaddingX, padding * 7));
		canvas.drawArc(progressRectF, 0, 360, false, mPaint);

		/**
		 * 画进度百分比
		 */
		mPaint.setColor(mProgressRoundColor1);
		// Sweep is 360 * mProgress / mMax from 12 o'clock. For example, 750 of 3000 gives 90
		// degrees.
		canvas.drawArc(progressRectF, -90, 360 * mProgress / mMax, false, mPaint);  //根据进度画圆弧
		// Resets the stroke settings so the text helpers start from a default paint.
		mPaint.reset();

		drawWayTv(canvas);
		drawFireTv(canvas);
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

	public void setWayTv(String pStr)
	{
		mWay = pStr;
	}

	public void setFireTv(String pStr)
	{
		mFireStrong = pStr;
	}

	public void drawWayTv(Canvas canvas)
	{
		mPaint.setTextSize(mWaySize);
		mPaint.setColor(mTextColor);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Baseline at three quarters of the square side, so y = 300 for a side of 400.
		canvas.drawText(mWay, mWidth / 2 + mPaddingX, (mWidth / 8) * 6, mPaint);
	}

	public void drawFireTv(Canvas canvas)
	{
		mPaint.setTextSize(mFireStrongSize);
		mPaint.setColor(mTextColor);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Baseline at the centre plus half the text size: 200 + 32.5 = 232.5 for a side of 400.
		canvas.drawText(mFireStrong, mWidth / 2 + mPaddingX, (mWidth / 2) + mFireStrongSize / 2, mPaint);
	}
}
