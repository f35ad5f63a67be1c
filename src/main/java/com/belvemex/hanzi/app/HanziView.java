/*
 * Draws a text view over a writing grid: frame, both diagonals and the horizontal and vertical
 * center lines in magenta, with the normal text on top. When the view has focus, a narrow black
 * stroked rectangle near the left edge marks the cursor. Every constructor calls init, so the two
 * paints exist before the first onDraw and drawing allocates nothing.
 */
package com.belvemex.hanzi.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view drawn over a grid of guide lines, with a cursor mark when focused.
 */
public class HanziView extends TextView
{
    private Paint mLinePaint;
    private Paint mCursorPaint;

    public HanziView(Context context)
    {
        super(context);
        init(null, 0);
    }

    public HanziView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs, 0);
    }

    public HanziView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle)
    {
        // Set up the paints for the grid lines and the cursor
        mLinePaint = new Paint();
        mLinePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(Color.MAGENTA);

        mCursorPaint = new Paint();
        // The cursor rectangle is only one pixel wide, so this stroke width gives it its visible
        // thickness.
        mCursorPaint.setStrokeWidth(8);
        mCursorPaint.setStyle(Paint.Style.STROKE);
        mCursorPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mCursorPaint.setColor(Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        // Content size excludes padding, and the lines below use it directly as end coordinates:
        // width 200 with padding 10 on each side gives contentWidth 180, so the lines run from x
        // 10 to x 180.
        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;
        canvas.drawLine(paddingLeft, paddingTop, contentWidth, contentHeight, mLinePaint);
        canvas.drawLine(paddingLeft, contentHeight, contentWidth, paddingTop, mLinePaint);
        canvas.drawLine(paddingLeft, contentHeight/2, contentWidth, contentHeight/2, mLinePaint);
        canvas.drawLine(contentWidth/2, paddingTop, contentWidth/2, contentHeight, mLinePaint);
        canvas.drawLine(paddingLeft, paddingTop, contentWidth, paddingTop, mLinePaint);
        canvas.drawLine(paddingLeft, paddingTop, paddingLeft, contentHeight, mLinePaint);
        canvas.drawLine(contentWidth, paddingTop, contentWidth, contentHeight, mLinePaint);
        canvas.drawLine(paddingLeft, contentHeight, contentWidth, contentHeight, mLinePaint);

        if (this.isFocused())
        {
            canvas.drawRect(paddingLeft+1, paddingTop, paddingLeft+2, contentHeight, mCursorPaint);
        }

        // Calling super last paints the text over the grid instead of beneath it.
        super.onDraw(canvas);
    }
}
