/*
 * Draws a scrollable-width line chart of daily completion rates for one month, with a Y axis,
 * dated vertical grid lines, a shaded area under the curve and a percentage label at each day that
 * has data. setData must run before the view is measured or drawn, because it builds the points,
 * loads both bitmaps and sets graphWidth and yStep that onMeasure and onDraw read. Each item's
 * count is a 0–4 level, and -1 marks a day without data.
 */
package com.torleren.eksp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.torleren.eksp.R;
import com.torleren.eksp.entity.NamedCount;
import com.torleren.eksp.utils.DisplayUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 服药完成率 折线绘制；
 */
@SuppressLint("DrawAllocation")
public class StudyGraphView extends View {

	/**
	 * Marker bitmap drawn centred on each data point.
	 */
	private Bitmap pointIcon;

	/**
	 * 完成率等级显示
	 */
	private Bitmap levelBitmap;

	private float graphHeight;

	private float graphWidth;
	/**
	 * X 轴上相邻两点之间的距离
	 */
	private float spacingOfX;

	/**
	 * Pixel height of one count level, graphHeight/4, so the grid lines at 0..4 steps span the
	 * whole graph height.
	 */
	private float yStep;

	/**
	 * 边界 Margin。
	 */
	private float topMargin;
	private float leftMargin;
	private float rightMargin;
	private float bottomMargin;

	private ArrayList<NamedCount> studyGraphItems;
	
	/**
	 * Screen positions for studyGraphItems, index for index, built by setData.
	 */
	private ArrayList<PointF> points;

	@SuppressWarnings("unused")
	private NamedCount maxItem;
	
	private int currentIndex;
	
	private Context context;

	/**
	 * Constructor of this class.
	 * 
	 * @param context
	 *            The {@link Context}.
	 * @param attrs
	 *            The layout attributes.
	 */
	public StudyGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initDimensions();
	}

	/**
	 * Initialize needed dimensions.
	 */
	private void initDimensions() {
		graphHeight = DisplayUtil.dip2px(context, 160);
		// Integer division before widening, so a 1080 px wide screen gives 120 px per day, which
		// is also the left and right margin.
		spacingOfX = getResources().getDisplayMetrics().widthPixels/9;
		topMargin = DisplayUtil.dip2px(context, 40);
		leftMargin = spacingOfX;
		rightMargin = spacingOfX;
		bottomMargin = DisplayUtil.dip2px(context, 30);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Paint gridPaint = new Paint();
		gridPaint.setColor(getResources().getColor(R.color.graph_separate));
		gridPaint.setAntiAlias(true);//抗锯齿
		gridPaint.setStrokeWidth(3); 
		gridPaint.setTextSize(DisplayUtil.sp2px(context, 13));
		canvas.drawLine(leftMargin, graphHeight+topMargin, leftMargin, topMargin, gridPaint);//Y轴
		
		for (int i = 0; i < studyGraphItems.size(); i++) {
			NamedCount item = studyGraphItems.get(i); 	//date
			PointF point = points.get(i);
			
		/*	竖线   */
			if (i == currentIndex) {
				gridPaint.setStrokeWidth(3); 
			} else {
				gridPaint.setStrokeWidth(3); 
			}
			gridPaint.setColor(getResources().getColor(R.color.graph_separate));
			// Each day gets the same stroke width, whichever branch above ran.
			canvas.drawLine(point.x, graphHeight+topMargin, point.x, topMargin+3, gridPaint);
			
		/*	底部 日期  */
			gridPaint.setStrokeWidth(1); 
			gridPaint.setColor(getResources().getColor(R.color.graph_text));
			canvas.drawText(item.name, point.x-DisplayUtil.sp2px(context, 10),  graphHeight+topMargin+DisplayUtil.sp2px(context, 18), gridPaint);
		}
		/*	底部 日期  */
		canvas.drawText("日期", leftMargin-levelBitmap.getHeight(), graphHeight+topMargin+DisplayUtil.sp2px(context, 18), gridPaint);
		
		/*	以下是 阴影部分		*/
		Paint fillPaint = new Paint();   
		fillPaint.setColor(getResources().getColor(R.color.skyblue));
		fillPaint.setAlpha(51);
		
		Path path = new Path();
		// This start equals the x of the first point, so the polygon rises straight up from the
		// baseline.
		path.moveTo(leftMargin + spacingOfX, graphHeight + topMargin);  // 此点为多边形的起点  
		PointF point = null;
		/*
		 * 阴影  "山谷图"
		 */
		int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// Fills only up to today's day of the month, so items must hold at least that many
		// entries.
		for (int i = 0; i < currentDay; i++) {
			point = points.get(i);
			// A no-data day sits on the baseline, so this drops vertically under the previous x
			// before running along the baseline, forming a valley.
			if (studyGraphItems.get(i).count == -1) {
				if(i > 0){
					PointF previousPoint = points.get(i-1);
					path.lineTo(previousPoint.x, point.y);
				}
				path.lineTo(point.x, point.y);
			}else{
				path.lineTo(point.x, point.y);
			}
		}
		// point is never null here because the day of the month is at least 1.
		path.lineTo(point.x, graphHeight + topMargin);  // 回到底部
		path.close(); // 使这些点构成封闭的多边形    
		canvas.drawPath(path, fillPaint);   
		
		int offsetX = pointIcon.getWidth() / 2;
		int offsetY = pointIcon.getHeight() / 2;
		
		/*	以下是 横线部分  **/
		DecimalFormat format = new DecimalFormat("0.00");
		canvas.drawText("完成率", leftMargin-levelBitmap.getHeight(), topMargin-levelBitmap.getHeight()/2, gridPaint);
		canvas.drawText("月度服药完成率走势图", leftMargin + 2*spacingOfX, topMargin-levelBitmap.getHeight()+DisplayUtil.dip2px(context, 5), gridPaint);
		for (int i = 0; i <= 4; i++) {
			canvas.drawLine(leftMargin, graphHeight+topMargin-i*yStep, leftMargin+graphWidth, graphHeight+topMargin-i*yStep, gridPaint);
			canvas.drawText(format.format(i/4.0), leftMargin-levelBitmap.getHeight(), graphHeight+topMargin-i*yStep, gridPaint);
		}

		/*
		 * 折线所够成的部分
		 */
		for (int i=0; i<currentDay; i++) {
			// Days with count -1 get no marker, label or segment.
			if (studyGraphItems.get(i).count != -1) {
				gridPaint.setStrokeWidth(6); 
				gridPaint.setColor(getResources().getColor(R.color.deepskyblue));
				PointF dayPoint = points.get(i);
				gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				// Today's point gets only its label, since no later day is drawn.
				if((i+1) == currentDay){
					gridPaint.setStrokeWidth(1); 
					gridPaint.setTextAlign(Paint.Align.CENTER);
					// A count of 3 gives the label "75%", matching the 0.75 grid line.
					canvas.drawText(studyGraphItems.get(i).count * 25  + "%", dayPoint.x, dayPoint.y-levelBitmap.getHeight()+DisplayUtil.dip2px(context, 3)+DisplayUtil.sp2px(context, 13), gridPaint);
				}else {
					// A segment is drawn only when both ends have data, leaving gaps around
					// no-data days.
					PointF nextPoint = points.get(i+1);
					if (studyGraphItems.get(i+1).count != -1) {
						canvas.drawLine(dayPoint.x, dayPoint.y, nextPoint.x, nextPoint.y, gridPaint);
					}
					gridPaint.setStrokeWidth(1); 
					gridPaint.setTextAlign(Paint.Align.CENTER);
					canvas.drawText(studyGraphItems.get(i).count * 25  + "%", dayPoint.x, dayPoint.y-levelBitmap.getHeight()+DisplayUtil.dip2px(context, 3)+DisplayUtil.sp2px(context, 13), gridPaint);
				}
				
				canvas.drawBitmap(pointIcon, dayPoint.x - offsetX, dayPoint.y - offsetY, gridPaint);
			}
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs; for 31 days at 120 px spacing the width is (31 + 2)
		// × 120 = 3960 px.
		setMeasuredDimension(
				(int) (graphWidth + leftMargin + rightMargin),
				(int) (graphHeight + topMargin + bottomMargin));
	}

	/**
	 * Sets the chart points.
	 * 
	 * @param items
	 *            The list of graph items.
	 */
	public void setData(ArrayList<NamedCount> items) {
		studyGraphItems = items;
		maxItem = findMax(items);
		// The last point's x equals leftMargin plus this width, so the grid lines end exactly
		// under it.
		graphWidth = items.size() * spacingOfX;
		yStep = graphHeight/4;
		points = new ArrayList<PointF>();
		for (int i = 0; i < items.size(); i++) {
			items.get(i);
			float count = items.get(i).count;
			// Point 0 sits one spacing right of the Y axis, not on it.
			float x = leftMargin + (i + 1) * spacingOfX;
			if(count == -1){
				count = 0;
			}
			// A count of 2 with a 160-dp-high graph places the point 80 dp above the baseline.
			float y = graphHeight + topMargin - count * yStep;
			PointF point = new PointF(x, y);
			points.add(point);
		}
		pointIcon = BitmapFactory.decodeResource(getResources(), R.drawable.eksp_icon_circle);
		levelBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.eksp_study_graph_level_show);
		// Points the highlight at the last item; onDraw currently draws it like the others.
		currentIndex = items.size()-1;
	}

	/**
	 * 返回 count 最大的项。
	 */
	private static NamedCount findMax(ArrayList<NamedCount> items) {
		// Starting at 0 with a strict comparison keeps the first of equal maxima and returns a
		// fresh zero item when no count is positive.
		NamedCount max = new NamedCount();
		max.count = 0;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).count > max.count) {
				max = items.get(i);
			}
		}
		return max;
	}

	public float getSpacingOfX() {
		return spacingOfX;
	}
	
	public ArrayList<PointF> getPoints() {
		return points;
	}
	
	public ArrayList<NamedCount> getStudyGraphItems() {
		return studyGraphItems;
	}
	
	public void setCurrentIndex(int index) {
		currentIndex = index;
	}
	
	public int getCurrentIndex() {
		return currentIndex;
	}

}
