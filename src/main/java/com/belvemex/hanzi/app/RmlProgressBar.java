/*
 * A TextView that paints a filled rounded bar behind its text, with the bar's width a fraction of
 * the padded content area set through setProgress. The bar rectangle is recomputed on every draw
 * from the current size and padding.
 */
package com.belvemex.hanzi.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

public class RmlProgressBar extends TextView {

    /**
     * Fraction of the content width to fill, where 1 fills it all; it starts at 0.3.
     */
    private float progress = 0.3f;
    private Paint mLinePaint;
    RectF progressRect = null;
    
    public void setProgress(float progress)
    {
    	this.progress = progress;
    	invalidate();
    }
    
    public RmlProgressBar(Context context) {
        super(context);
        init(null, 0);
    }

    public RmlProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public RmlProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }
    
    private void init(AttributeSet attrs, int defStyle) {
    	mLinePaint = new Paint();
        mLinePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(getResources().getColor(R.color.progressColor));
    	progressRect = new RectF();
        resetProgressRect();
    }

    private void resetProgressRect()
    {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;
        // With width 200, padding 10 on each side and progress 0.3, the content width is 180 and
        // the bar spans x from 10 to 64.
        progressRect.set(
        		paddingLeft, paddingTop, 
        		contentWidth*progress+paddingLeft, paddingTop+contentHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	// Recomputed here because the view has no size yet when init runs. Drawing the bar before
    	// super.onDraw keeps the text on top of it.
    	resetProgressRect();
        canvas.drawRoundRect(progressRect, 5, 5, mLinePaint);
        super.onDraw(canvas);
    }
}
