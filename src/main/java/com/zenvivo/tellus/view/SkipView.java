/*
 * Draws a round skip button: a dark filled circle, a grey border ring, a white arc and the centred
 * text "跳过". The arc's sweep is progress/duration of a full turn, starting at the top. init works
 * out every size once from the text width, and onMeasure uses those sizes when the view wraps its
 * content. start sends msgTick to a SkipHandler built around this view. Both a finger lift and
 * detaching from the window clear that handler's pending messages; the lift also calls the
 * OnSkipListener.
 */
package com.zenvivo.tellus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.lib.common.AppHolder;

import com.zenvivo.hwq.R;

import base.core.app.view.SkipHandler;

public class SkipView extends View {

    /**
     * progress is read on every draw against duration, in the same units. For example, progress
     * 1500 with duration 3000 sweeps 180 degrees.
     */
    public int progress = 0;
    public int duration = 3000;
    public Paint progressPaint;
    public Paint backgroundPaint;
    public Paint borderPaint;
    /**
     * 文字画笔
     */
    public Paint mTextPaint;
    public float textWidth;
    /**
     * 内圆半径
     */
    public float innerRadius;
    /**
     * 外圆半径
     */
    public float outerRadius;
    /**
     * 进度环的内缩距离
     */
    public final int ringInset = 6;
    /**
     * 进度外圆
     */
    public RectF rectF;
    /**
     * 内部圆，由rectF内缩出来
     */
    public RectF innerRect;
    /**
     * 定义的确定发送什么样信息的值
     */
    public final int msgTick = 20190106;

    /**
     * Created in init, which both constructors call, so start and onTouchEvent can use it without
     * a null check.
     */
    public Handler mHandler;
    public OnSkipListener skipListener;

    /**
     * Both constructors call init, so a view made in code has its paints and handler too.
     */
    public SkipView(Context context) {
        super(context);
        init();
    }

    public SkipView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {

        mTextPaint = new Paint();
        mTextPaint.setTextSize(36);
        mTextPaint.setColor(Color.WHITE);


        //进度画笔等
        backgroundPaint = new Paint();
        backgroundPaint.setColor(ContextCompat.getColor(AppHolder.getApplication(), R.color.c_B3000000));//黑色
        backgroundPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setColor(Color.WHITE);  //进度条画笔颜色
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(3);
        progressPaint.setStyle(Paint.Style.STROKE);

        borderPaint = new Paint();
        borderPaint.setColor(ContextCompat.getColor(AppHolder.getApplication(), R.color.c_828283));  //灰色
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(2);
        borderPaint.setStyle(Paint.Style.STROKE);  //设置空心，这样才能一层层的圆圈显示出来


        //计算“跳过”两字宽度
        textWidth = mTextPaint.measureText("跳过");
        int padding = 10;
        // As an example, if the text measured 72, innerRadius = (72 + 20) / 2 = 46 and outerRadius
        // = (92 + 18) / 2 = 55, giving a 110 square when wrapped. rectF then spans 6 to 104, a
        // radius of 49, which matches the border circle drawn at outerRadius - ringInset.
        innerRadius = (textWidth + 2 * padding) / 2;
        //根据字的大小，及字的padding，计算出来整个黑色背景的半径
        outerRadius = (innerRadius * 2 + 6 + 12) / 2;
        //进度弧所在的矩形，四边各内缩ringInset
        rectF = new RectF(ringInset, ringInset, outerRadius * 2 - ringInset, outerRadius * 2 - ringInset);

        //比rectF再内缩1个单位
        innerRect = new RectF(7, 7, outerRadius * 2 - 7, outerRadius * 2 - 7);

        // The handler is handed this view; start sends it msgTick.
        mHandler = new SkipHandler(this);
    }

    @Override
    public void onDetachedFromWindow() {
        // Drops pending messages so nothing reaches the handler after the view leaves the window.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Circles are centred on the measured size, but the radius is fixed. A larger
        // exactly-sized view therefore keeps the button in its middle at the same size.
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, outerRadius, backgroundPaint);
        //先画边框，再画进度条
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, outerRadius - ringInset, borderPaint);

        canvas.save();
        // Rotating by -90 about the centre turns angle 0 to point up, so the arc starts at the top
        // and grows clockwise. rectF is fixed at the view's top-left, so it sits on that centre
        // only when the view measures outerRadius * 2. save and restore keep the rotation off the
        // text.
        canvas.rotate(-90, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        //进度角度
        float sweepAngle = progress * 1.0f / duration * 360;
        //旋转-90度后从正上方开始
        canvas.drawArc(rectF, 0, sweepAngle, false, progressPaint);
        canvas.restore();


        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
        float ascent = fontMetrics.ascent;
        float descent = fontMetrics.descent;
        // Subtracting the midpoint of top and bottom puts the text's vertical middle on the view's
        // centre. For example, top -38 and bottom 10 give a baseline at height / 2 + 14.
        int baseY = (int) (getMeasuredHeight() / 2 - (top + bottom) / 2);
        canvas.drawText("跳过", getMeasuredWidth() / 2 - textWidth / 2, baseY, mTextPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width, height;

        // AT_MOST (wrap content) uses the circle's diameter; EXACTLY and UNSPECIFIED take the spec
        // size as given.
        if (widthMode == MeasureSpec.AT_MOST) {
            width = (int) (outerRadius * 2);
        } else {
            width = widthSize;
        }
        if (heightMode == MeasureSpec.AT_MOST) {
            height = (int) (outerRadius * 2);
        } else {
            height = heightSize;
        }

        setMeasuredDimension(width, height);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press dims the view to half alpha. A release clears pending handler messages, restores
        // full alpha and then calls the listener if one is set.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                setAlpha(0.5f);
                break;
            }
            case MotionEvent.ACTION_UP: {
                mHandler.removeCallbacksAndMessages(null);
                setAlpha(1f);
                if (skipListener != null) {
                    skipListener.onSkip();
                }
                break;
            }
        }
        // Returning true keeps the gesture's later events, including ACTION_UP, coming to this
        // view.
        return true;
    }

    public void setOnSkipListener(OnSkipListener listener) {
        skipListener = listener;
    }

    public void start() {
        // Sends one msgTick; what follows is up to SkipHandler.
        mHandler.sendEmptyMessage(msgTick);
    }

    public interface OnSkipListener {
        void onSkip();
    }
}
