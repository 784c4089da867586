package com.fenletro.cloud.custom.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.fenletro.util.MLog;

/**
 * 小时模式的选择
 */
@SuppressLint("NewApi")
public class HourSelectView extends View {

	/**
     * The number of hour columns to display.
     */
    private static final int NUM_COLUMNS = 24;
    
    /**
     * The number of weekday rows to display.
     */
    private static final int NUM_ROWS = 7;
    
    /**
     * The column size in pixels.
     */
    private int mColumnSize;
    
    /**
     * The row size in pixels.
     */
    private int mRowSize;
    
    /**
     * The text size of the hours.
     */
    private int mDaySize = 14;
    
    /**
     * The selected mode of each hour cell, 0 when not selected.
     */
    private int ModeSelect[][]=new int[NUM_ROWS][NUM_COLUMNS];
    
    /**
     * Column of the cell last toggled in the current drag, or -1 after ACTION_UP. getSelected
     * stores its downRow value here.
     */
    private int oldColume;
    
    /**
     * Row of the cell last toggled in the current drag, or -1 after ACTION_UP. getSelected stores
     * its downColume value here.
     */
    private int oldRow;
    //模式
    private int mode = 1;
    

    /**
     * The color of the 24 hour text select.
     */
    private int mtxtSelectColor = Color.parseColor("#ffffff");
    
    /**
     * The color of the 24 hour text when not selected.
     */
    private int mShallowColor = Color.parseColor("#ABABAB");
    
    private int mStrokeWidth1 = 3;
    
    private int mStrokeWidth2 = 2;


    /**
     * The background colors of the modes and rows.
     */
    private int mquietSelectBGColor= Color.parseColor("#71b2ca");;
    private int moutSelectBGColor= Color.parseColor("#64c798");
    private int mactiveSelectBGColor= Color.parseColor("#fb8282");
    private int mBgDeepColor = Color.parseColor("#ebf1f3");
    private int mBgShalowColor = Color.parseColor("#f7f8f8");

    /**
     * Run state for onDraw. defaultflag is the mode of the current run and count is the number of
     * cells after its first; both are reset at each row.
     */
    private int defaultflag=0;
    private int count=0;
    
    private int downX=0,downY=0;
    
    /**
     * User has clicked on view to make choice
     **/
    
    private HourClick hourClick;
    
    private DisplayMetrics mDisplayMetrics;
    
    /** Paint object used to render the different items of the view. */
    private Paint paint;
    private int mWeek, mHour;
    
    /**
     * This callback is used to notify the host activity when hours are selected.
     */
    public interface HourClick {
        public void onClickSelectHours();
    }
    /**
     * @param context
     * @param attrs
     */
    public HourSelectView(Context context, AttributeSet attrs) {
        // Every cell starts at 0, so no hour is selected until setmodeSelect or a drag.
        super(context, attrs);
        mDisplayMetrics = getResources().getDisplayMetrics();
        paint = new Paint();
        for (int i = 0; i < 7; i++)
            for (int j = 0; j < 24; j++) {
                ModeSelect[i][j]=0;
            }
    }
    
    @SuppressLint("NewApi")
    @Override
    protected void onMeasure(int specWidthMeasure, int specHeightMeasure) {
        int widthSize = MeasureSpec.getSize(specWidthMeasure);
        final int widthMode = MeasureSpec.getMode(specWidthMeasure);
        
        int heightSize = MeasureSpec.getSize(specHeightMeasure);
        final int heightMode = MeasureSpec.getMode(specHeightMeasure);

        // if width and/or height are at most a size, use a fixed size no larger than that size
        if (heightMode == MeasureSpec.AT_MOST){
        	//高度
            heightSize = Math.min(heightSize, mDisplayMetrics.densityDpi * 320);
        }
        // EXACTLY and UNSPECIFIED keep the given size. AT_MOST uses densityDpi times a factor,
        // capped at the given size.
        if (widthMode == MeasureSpec.AT_MOST) {
        	//宽度
            widthSize = Math.min(widthSize, mDisplayMetrics.densityDpi * 700);
        }
        setMeasuredDimension(widthSize, heightSize);
        
    }
    /** {@inheritDoc} */
    @Override
    protected void onDraw(Canvas canvas) {
        // Integer division drops the remainder. A 1000 px wide view gives 41 px columns and leaves
        // 16 px unused on the right; rows work the same way.
        mColumnSize = getWidth() / 24;
        mRowSize = getHeight()/7;
        
        int right = getWidth();
        int bottom = getHeight();

        paint.setStyle(Paint.Style.FILL);
        
        // Fill every second row with a color
        paint.setColor(mBgDeepColor);
        // Odd rows get the deep stripe, and even rows show the view's own background.
        for (int row = 0; row < 7; row++) {
        	if (row%2 != 0){
        		canvas.drawRect(0, row * mRowSize,right, mRowSize * (row + 1), paint);
        	}
        }
         
        int startX, startY;
        String dayString;
        int flagnow=0;
        // Draw runs of equal modes as rounded bars, single cells as circles
        for (int row = 0; row < 7; row++) {
        	// A run is drawn when the mode changes, if it is non-zero, and covers columns
        	// colume-count-1 to colume-1. For modes 1,1,1,0, count is 2 at column 3, so a bar
        	// spans columns 0 to 2. A one-cell run, where count is 0, becomes a circle.
        	count=0;
        	defaultflag=0;
	        for (int colume=0;colume<24;colume++) {
	        	flagnow=ModeSelect[row][colume];
	        	if(flagnow == defaultflag){
	        		count++;
	        		// Column 23 closes the row, so a run still open there spans columns
	        		// colume-count to 23.
	        		if (colume == 23&&flagnow != 0) {
	        			setmodecolor(defaultflag);
						RectF roundcolor = new RectF();
						roundcolor.left = mColumnSize * (colume-count);
						roundcolor.right = mColumnSize * (colume + 1);
						// Bars are inset by a sixth of the row at top and bottom. That makes them
						// two thirds of the row high, with a corner radius of a third.
						roundcolor.top = mRowSize * row + mRowSize / 6;
						roundcolor.bottom = mRowSize * (row + 1) - mRowSize / 6;
	        			canvas.drawRoundRect(roundcolor, mRowSize / 3, mRowSize / 3,paint);
	        		}
	        	}else {
	        		// A lone non-zero cell in column 23 has no later column to close it, so it is
	        		// drawn here as a circle.
	        		if(colume == 23&&flagnow != 0){
	        			        setmodecolor(flagnow);
								canvas.drawCircle((float)(mColumnSize*(colume+0.5)),(float)(mRowSize*(row+0.5)), mColumnSize/2-3, paint);
	        		}
	        		if(defaultflag != 0){
	        			 setmodecolor(defaultflag);
	   	        	 if(count == 0){
	   	        		 canvas.drawCircle((float)(mColumnSize*(colume-0.5)),(float)(mRowSize*(row+0.5)), mColumnSize/2-3, paint);   
	   	        	 }else{
	   	        		 RectF rectf3 = new RectF();
	   	        		 rectf3.left = mColumnSize*(colume-count-1);
	   	        		 rectf3.right = mColumnSize*colume;
	 					 rectf3.top = mRowSize*row+mRowSize/6;
	 					 rectf3.bottom = mRowSize*(row+1)-mRowSize/6;
		   	        	 canvas.drawRoundRect(rectf3, mRowSize/3, mRowSize/3, paint);		
	   	        	 }
	        		}
	        		// The cell that broke the run starts the next run, with count 0.
	        		defaultflag=flagnow; 	
	        		count=0;
	        	}
	        }
        }
         
        // For each hour
        paint.setTextSize(mDaySize * mDisplayMetrics.scaledDensity);
        for (int row = 0; row < 7; row++) {
	        for (int colume=0;colume<24;colume++){
               // Column c is labelled c+1, so the labels run from 1 to 24.
               dayString = "" + (colume+1);
               startX = (int) (mColumnSize * colume + (mColumnSize - paint.measureText(dayString)) / 2);
               // ascent is negative, so subtracting half of ascent+descent centres the text on the
               // row's middle.
               startY = (int) (mRowSize * row +mRowSize/2 - (paint.ascent() + paint.descent()) / 2);
               // Selected cells get light text over their coloured bar.
               if (ModeSelect[row][colume] != 0) {
                  paint.setColor(mtxtSelectColor);
               }else {
                  paint.setColor(mShallowColor);
               }
              canvas.drawText(dayString, startX, startY, paint);
           } // for
        }
    } 
    
    /**
     * Returning true for every action keeps MOVE and UP coming to this view. Cells toggle only on
     * ACTION_MOVE, so a tap without movement changes nothing.
     */
    @Override 
    public boolean onTouchEvent(MotionEvent event) { 
		//当前操作
		int eventCode = event.getAction();
        switch (eventCode){
        //当点下时
        case MotionEvent.ACTION_DOWN:
        	downX = (int)event.getX(); 
        	downY = (int)event.getY();
            break;
        //当点上时
        case MotionEvent.ACTION_UP:
            int x = (int)event.getX(); 
        	int y = (int)event.getY();
        	// Clearing the last cell lets the next drag toggle the cell where this one ended.
        	oldColume = -1;
            oldRow = -1;
            break;
         //当滑动时
        case MotionEvent.ACTION_MOVE:
        	int moveStopX = (int)event.getX(); 
        	int moveStopY = (int)event.getY();
        	getSelected(moveStopX,moveStopY);
            break;
        default:
        break;
        } 
        return true; 
	} 
    
    
    /**
     * Mode 1, 2 or 3 picks its colour; any other value leaves the paint colour as it was.
     */
    private void setmodecolor(int mode){
    	switch (mode) {
        case 1:
        	paint.setColor(mquietSelectBGColor);
       	    break; 
        case 2:
        	paint.setColor(moutSelectBGColor);
       	    break;
        case 3:
        	paint.setColor(mactiveSelectBGColor);
      	    break;
        default :
        	break;
 		}
    }
    
    /*
     * 根据位置得到选择的模块
     */
    private void getSelected(int X,int Y){
    	// downColume is the row index from Y, and downRow is the column index from X. mRowSize and
    	// mColumnSize are set in onDraw. Integer division truncates toward zero, so a point less
    	// than one cell past the left or top edge still maps to index 0.
    	int downColume = Y/mRowSize;
	      int downRow=X/mColumnSize;
	      if (downColume >= 0 && downRow >= 0 && downColume < NUM_ROWS && downRow < NUM_COLUMNS) {
	  		  // Each cell toggles once when the drag enters it, not on every move inside it. The
	  		  // cell takes the current mode, or goes back to 0 if it already holds that mode; a
	  		  // cell of another mode is overwritten.
	  		  if (oldRow != downColume || oldColume != downRow){
      			  if (mode == 1) {
      				  if (ModeSelect[downColume][downRow] != 1) {
      					  ModeSelect[downColume][downRow] = 1;
      				  } else {
      					  ModeSelect[downColume][downRow] = 0;
      				  }
      			  }
      			  if (mode == 2) {
      				  if (ModeSelect[downColume][downRow] != 2) {
      					  ModeSelect[downColume][downRow] = 2;
      				  } else {
      					  ModeSelect[downColume][downRow] = 0;
      				  }
      			  }
      			  if (mode == 3) {
      				  if (ModeSelect[downColume][downRow] != 3) {
      					  ModeSelect[downColume][downRow] = 3;
      				  } else {
      					  ModeSelect[downColume][downRow] = 0;
      				  }
      			  }
      			  oldRow = downColume;
      			  oldColume = downRow;
      		  }
	      			      		  
      		  MLog.e("ModeSelect[row][column] is" +  ModeSelect[downColume][downRow]);
	      	  // Only the touched row's strip is redrawn.
	      	  invalidate(new Rect(0, mRowSize * downColume, mColumnSize * NUM_COLUMNS, mRowSize * downColume + mRowSize));
       }
    }

    /**
     * Set the week and hour that are marked as selected.
     * @param week Week
     * @param hour Hour
     */
    private void setSelectWeekHour(int week, int hour) {
    	mWeek = week;
    	mHour = hour;
    }
    /*
     * 复位数据
     * **/
    public void empty(){
    	  // The array is cleared in place, so an array given to setmodeSelect or taken from
    	  // getmodeSelect is cleared too.
    	  for (int i = 0; i < 7; i++)
              for (int j = 0; j < 24; j++) {
                  ModeSelect[i][j]=0;
              }
    	  invalidate();
    }
    
    /**
     * 更改模式
     * @param mode
     */
    public void setmode(int mode){
    	// This applies only to later toggles. A value other than 1, 2 or 3 makes drags change no
    	// cell.
    	this.mode = mode;
    }
    
    
    
    /**
     * 更改数据
     * @param modeselect
     */
    public void setmodeSelect(int[][] modeselect){
      // The caller's array is kept, not copied. It must be at least 7 by 24, and later drags write
      // into it.
      ModeSelect=modeselect;
      invalidate();
    }
    
    
    public int[][] getmodeSelect(){
    	// This is the live array; changes to it show on the next redraw.
    	return ModeSelect;
    }
    
    /**
     * 设置回调
     * @param hourClick
     */
    public void setHourClick(HourClick hourClick) {
    	this.hourClick = hourClick;
    }

}
