/*
 * Draws a narrow legend column split into eight equal rows. The top row is a header cell cut
 * diagonally into two coloured triangles, each with a label, and the seven rows below hold the
 * numbers 1 to 7 with alternate rows shaded. Every size is worked out again from the current width
 * and height on each draw.
 */
package com.fenletro.cloud.custom.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

/**
 *
 *  WeekView 左侧展示星期的 View
 */
@SuppressLint("NewApi")
public class WeekDayView extends View {
    private Context context;
    private Paint paint;
    private DisplayMetrics mDisplayMetrics;

    private int mRowSize;// 每行的高度

    /**
     * Only the header drawing at the end of onDraw writes these; the number loop declares locals
     * with the same names that shadow them.
     */
    int fontWidth = 0;
    int startX = 0;
    int startY = 0;
    String text = "";
    private int mStrokeWidth1 = 3;
    private int mStrokeWidth2 = 2;


    private int mWeekSize = 14;
    private int mDeepColor = Color.parseColor("#4A4A4A");
    private String[] weekString;


    private int mBgColor0 = Color.parseColor("#d9edf5");
    private int mBgColor1 = Color.parseColor("#dfedf0");
    private int mBgColor2 = Color.parseColor("#ebf1f3");

    public WeekDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        mDisplayMetrics = getResources().getDisplayMetrics();
        paint = new Paint();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (heightMode == MeasureSpec.AT_MOST) {
            // An AT_MOST bound from the parent is ignored here, and the size is scaled from
            // the density scale factor instead.
            heightSize = (int) (mDisplayMetrics.density * 320);
        }
        // Width gets the same fallback, 30 dp, under an upper bound; EXACTLY and UNSPECIFIED keep
        // the spec size.
        if (widthMode == MeasureSpec.AT_MOST) {
            widthSize = (int) (mDisplayMetrics.density * 30);
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        weekString = new String[]{"1", "2", "3", "4", "5", "6", "7"};
        int wi = getWidth();
        getHeight();
        // One header row plus seven number rows; a 480 px height gives 60 px rows.
        mRowSize = getHeight() / 8;

        paint.setStyle(Paint.Style.FILL);

        // 第一个色块
        paint.setColor(mBgColor0);
        // Upper-right triangle of the header cell, cut by the diagonal from the top-left corner.
        Path path = new Path();
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(wi, 0);
        path.lineTo(wi, mRowSize);
        path.close();
        canvas.drawPath(path, paint);

        paint.setColor(mBgColor1);
        // Lower-left half of the same cell, so the two colours meet on the diagonal.
        Path path2 = new Path();
        path2.reset();
        path2.moveTo(0, 0);
        path2.lineTo(0, mRowSize);
        path2.lineTo(wi, mRowSize);
        path2.close();
        canvas.drawPath(path2, paint);

        paint.setColor(mBgColor2);
        // 色块矩形
        for (int i = 2; i < weekString.length; i++) {
            if (i % 2 == 0) {
                canvas.drawRect(0, mRowSize * i, wi, mRowSize * (i + 1), paint);
            }
        }

        // 绘制文字
        paint.setTextSize(mWeekSize * mDisplayMetrics.scaledDensity);
        for (int i = 0; i < weekString.length; i++) {
            String text = weekString[i];

            int fontWidth = (int) paint.measureText(text); // 字宽
            int startX = (wi - fontWidth) / 2;
            // Label i goes in row i + 1. Ascent is negative, so subtracting half of ascent plus
            // descent lowers the baseline by half the glyph height and centres the text.
            int startY = mRowSize * (i + 1) + (int) (mRowSize / 2 - (paint.ascent() + paint.descent()) / 2); // 字高

            paint.setColor(mDeepColor);
            canvas.drawText(text, startX, startY, paint);
        }

        // 绘制时间文字
        text = "星期";// 星期
        fontWidth = (int) paint.measureText(text);
        // Three equal gaps around two labels: for width 90 and label width 24 each gap is 14, so
        // the labels start at 14 and 52.
        startX = (wi - fontWidth * 2) / 3;
        startY = (int) (mRowSize / 4 - (paint.ascent() + paint.descent()) / 2
                + mRowSize / 2);
        canvas.drawText(text, startX, startY, paint);

        text = "时间";// 时间
        fontWidth = (int) paint.measureText(text);
        startX = ((wi - fontWidth * 2) / 3) * 2 + fontWidth;
        // Baseline at a quarter row plus the full glyph height, keeping this label in the
        // upper-right triangle.
        startY = (int) (mRowSize / 4 - (paint.ascent() + paint.descent()));
        canvas.drawText(text, startX, startY, paint);
    }
}
