/*
 * An on/off switch view drawn from three bitmaps: an on background, an off background and a
 * slider. Touch events update nowX, onSlip and nowStatus, then invalidate. onDraw reads that state
 * to center the background in the view, choose the on or off background from the slider position,
 * and place the slider either under the finger or at one end according to nowStatus. On release or
 * cancel, the side of the background's center decides the new state, which is then reported to the
 * listener. The view registers itself as its own touch listener in init.
 */
package com.example.administrator.kfire.diantaolu.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.example.administrator.kfire.diantaolu.R;

public class WiperSwitch extends View implements View.OnTouchListener {

    //滑动相关
    private boolean nowStatus = false;//当前的状态 true为打开false为关闭
    private boolean onSlip = false; //是否正在滑动
    /**
     * nowX is in view coordinates, not relative to the background. onDraw subtracts mSwitchLeft
     * before using it.
     */
    private float downX, nowX;
    private OnChangedListener listener;//当前开关监听事件
    /**
     * Recomputed on every draw. onTouch and setChecked use the value from the last draw, which is
     * 0 before the first draw.
     */
    private int mSwitchLeft; //开关的左边位置
    private int mSwitchTop;
    //bitmap
    private Bitmap bg_on; //on背景图
    private Bitmap bg_off; //off背景图
    private Bitmap slipper_btn;  //滑块图

    public WiperSwitch(Context context) {
        super(context);
        init();
    }

    public WiperSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 初始化bitmap
     */
    public void init() {
        bg_on = BitmapFactory.decodeResource(getResources(), R.drawable.switch_on_bg);
        bg_off = BitmapFactory.decodeResource(getResources(), R.drawable.switch_off_bg);
        slipper_btn = BitmapFactory.decodeResource(getResources(), R.drawable.switch_slipe);

        setOnTouchListener(this);//设置监听
    }

    /**
     * 画面绘制
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Matrix matrix = new Matrix();
        Paint paint = new Paint();
        float x = 0;

        // Left and top offsets that center the background. For example, a view width of 300 and a
        // background width of 100 give mSwitchLeft 100.
        mSwitchLeft = getWidth() / 2 - bg_on.getWidth() / 2;//定义开关的左边位置
        mSwitchTop = getHeight() / 2 - bg_on.getHeight() / 2;//定义开关的上边位置
        // Turns the touch x from view coordinates into a position relative to the background's
        // left edge, leaving nowX itself as it is for the next draw.
        float relX = nowX - mSwitchLeft;//当前的开关位置
        // The background flips at half a slider width short of the middle. With a background 100
        // wide and a slider 40 wide, the threshold is 30, so a relX of 29 still draws the off
        // background.
        if (relX < bg_on.getWidth() / 2 - slipper_btn.getWidth() / 2) {//位于左半部分
            canvas.drawBitmap(bg_off, mSwitchLeft, mSwitchTop, paint);
        } else {//位于右半部分
            canvas.drawBitmap(bg_on, mSwitchLeft, mSwitchTop, paint);
        }
        if (onSlip) {//是否是在滑动状态,

            // While sliding, the slider is centered on the finger. Past the right limit it stops
            // at the end: with widths 100 and 40, any relX of 80 or more gives x = 60.
            if (relX >= bg_on.getWidth() - slipper_btn.getWidth() / 2) {//是否划出指定范围,不能让滑块跑到外头
                x = bg_on.getWidth() - slipper_btn.getWidth();//减去滑块宽度
            } else {
                x = relX - slipper_btn.getWidth() / 2;
            }

        } else {//非滑动状态
            if (nowStatus) {//根据当前的状态设置滑块的x值
                x = bg_on.getWidth() - slipper_btn.getWidth();
            } else {
                x = 0;
            }
        }
        //对滑块滑动的位置进行异常判断
        if (x < 0) {
            x = 0;
        } else if (x > bg_on.getWidth() - slipper_btn.getWidth()) {
            x = bg_on.getWidth() - slipper_btn.getWidth();
        }

        //画出滑块
        canvas.drawBitmap(slipper_btn, x + mSwitchLeft, mSwitchTop, paint);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onSlip = true;
                downX = event.getX();
                nowX = downX;
                break;
            case MotionEvent.ACTION_MOVE:
                nowX = event.getX();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                onSlip = false;

                // Release decides the state at the background's true center, not at the drawing
                // threshold. With mSwitchLeft 100 and a background 100 wide, a release at x 150 or
                // more turns the switch on. nowX then snaps to 160, which draws the on background.
                if (event.getX() >= (mSwitchLeft + bg_on.getWidth() / 2)) {
                    nowStatus = true;
                    nowX = mSwitchLeft + bg_on.getWidth() - slipper_btn.getWidth();
                } else {
                    nowStatus = false;
                    nowX = mSwitchLeft;
                }

                //开关状态回调
                if (listener != null) {
                    // Only touch releases and cancels notify the listener, and setChecked does not.
                    listener.OnChanged(this, nowStatus);
                }
                break;
        }
        //重新绘制控件
        invalidate();
        // Returning true for every event keeps this view receiving the MOVE, UP and CANCEL events
        // that follow DOWN.
        return true;
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the state without calling invalidate, so the change appears on the next redraw. The
     * checked position leaves relX equal to the background width, which draws the on background.
     */
    public void setChecked(boolean checked) {
        if (checked) {
            nowX = mSwitchLeft + bg_off.getWidth();
        } else {
            nowX = mSwitchLeft;
        }
        nowStatus = checked;
    }

    public interface OnChangedListener { //开关自定义事件
        public void OnChanged(WiperSwitch wiperSwitch, boolean checkState);
    }
}
