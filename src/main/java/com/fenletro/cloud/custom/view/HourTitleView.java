package com.fenletro.cloud.custom.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Header row labelling hours 1 to 24. It uses the same width/24 column maths as HourSelectView, so
 * the labels line up when both views are equally wide.
 */
@SuppressLint("NewApi")
public class HourTitleView extends View{
	
	/**
     * The column size in pixels.
     */
    private int mColumnSize;
    
    /**
     * The text size of the hours.
     */
    private int mDaySize = 16;
    
    /**
     * The color of the hour text.
     */
    private int mDeepColor = Color.parseColor("#4A4A4A");
    
    /**
     * The background color.
     */
    private int mShallowColor = Color.parseColor("#ebf1f3");
    
    private int mStrokeWidth1 = 3;
    
    private int mStrokeWidth2 = 2;
    
    /** The hour numbers displayed. */
    private int[] daysString;
    
    private DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();
    
    private Paint paint = new Paint();
    

	public HourTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
    protected void onMeasure(int specWidthMeasure, int specHeightMeasure) {
        int widthSize = MeasureSpec.getSize(specWidthMeasure);
        final int widthMode = MeasureSpec.getMode(specWidthMeasure);
        
        int heightSize = MeasureSpec.getSize(specHeightMeasure);
        final int heightMode = MeasureSpec.getMode(specHeightMeasure);

        // if width and/or height are at most a size, use a fixed size
        if (heightMode == MeasureSpec.AT_MOST){
        	//高度
            heightSize = (int) (mDisplayMetrics.density * 40);
        }
        // AT_MOST is replaced by the display density times a factor. The height
        // factor is 40, giving 40 px at 160 dpi.
        if (widthMode == MeasureSpec.AT_MOST) {
        	//宽度
            widthSize = (int) (mDisplayMetrics.density * 700);
        }
        setMeasuredDimension(widthSize, heightSize);
    }
    
	@Override
    protected void onDraw(Canvas canvas) {
        // Integer division leaves the remainder past 24 columns with the background but no label.
        mColumnSize = getWidth() / 24;
        int right = getWidth();
        int bottom = getHeight();

         paint.setStyle(Paint.Style.FILL);
         paint.setColor(mShallowColor);
         // Fill the top
         canvas.drawRect(0, 0,right,bottom, paint);
         
         // 每个小时的数据
         daysString = new int[24];
         
         int startX, startY;
         String dayString;
        // For each hour
         paint.setTextSize(mDaySize * mDisplayMetrics.scaledDensity);
        for (int day=0;day<24;day++) {
               dayString = "" + (day+1);
               // daysString is rebuilt on every draw to hold 1 to 24, and it is only written here.
               daysString[day] = day+1;
               startX = (int) (mColumnSize * day + (mColumnSize - paint.measureText(dayString)) / 2);
              // ascent is negative, so subtracting half of ascent+descent centres the text
              // vertically.
              startY = (int) (bottom / 2 - (paint.ascent() + paint.descent()) / 2);
              paint.setStyle(Paint.Style.FILL);
              paint.setColor(mDeepColor);
              canvas.drawText(dayString, startX, startY, paint);
          } // for
    } 

}
