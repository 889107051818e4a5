/*
 * Draws a 24-hour chart of drink entries as white points joined by line segments, with hours 0 to
 * 24 along x and volume labels up to maxCount along y, and turns taps on points into edit or
 * delete actions. The constructors build the label lists and the column widths from the display
 * size. onDraw recomputes the vertical step from the view height, then drawBrokenLine refills
 * mapPointData with each point's screen position so the touch handlers can find the entry under
 * the finger. Outside record mode, a self-reposting one-minute Runnable and a broadcast receiver
 * refresh systemTime, which decides hollow or filled points and where the volume bubble sits.
 */
package com.zenbeza.watercup.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zenbeza.healthy.util.ToastUtil;
import com.zenbeza.watercup.AddWaterPlanActivity;
import com.zenbeza.watercup.R;
import com.zenbeza.watercup.WaterCupApplication;
import com.zenbeza.watercup.database.entity.DrinkData;
import com.zenbeza.watercup.database.entity.DrinkPlan;
import com.zenbeza.watercup.database.proxy.DrinkPlanProxy;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TempGraphView extends View {
	/**
	 * Top of the y scale and the source of the label step; editing and the volume bubble are only
	 * active when it is exactly 320.
	 */
	public int maxCount = 320;
	private int x_axis_width;
	private int y_axis_height;
	private int x_axis_margin_bottom = 80;//象限下方空余部分
	private int last_x_line_margin_top = 50;
	public int y_axis_margin_left = 120;
	private int fineLineColor = 0x5FAAAAAA;
	private int blueLineColor = 0xff00ffff;
	private Paint xaxisPaint, dottedPaint, yaxisPaint, keDutextPaint, paint_brokenLine, paint_Centerline, paint_tempValue;
	private Path path;
	/**
	 * Starts at 99 but is replaced in initXunit by the pixel width of one 3-hour column.
	 */
	public int x_left_right_unit = 320 * 99 / 320;//设计图的每格跨度
	private int y_top_bottom_unit = 99;
	public int one_x_unit_divide_count = 3;//每个3小时范围横坐标内，分3格刻度
	/**
	 * Width of one hour, because each 3-hour column is split into one_x_unit_divide_count parts;
	 * it is recomputed in initXunit once the column width is known.
	 */
	public int x_data_left_right_unit = x_left_right_unit / one_x_unit_divide_count;//每小格的宽度
	private int x_kedu_count = 0;
	private int y_kedu_count = 0;
	private List<Integer> xAxisList;
	private List<Integer> yAxisList;

	public int x_real_data_value_kedusize;
	private List<DrinkData> tempDataList;
	private int minTempValue = 0;
	private boolean isOnlyYaxis = false;
	/**
	 * Evaluated once from the starting field values: 99 * 3 + 120 = 417.
	 */
	public int first_data_x_location = x_left_right_unit * 3 + y_axis_margin_left;
	/**
	 * Maps each drawn point's screen position to its entry; drawBrokenLine clears and refills it
	 * on every draw, and the touch handlers search it.
	 */
	public HashMap<DrinkPoint, DrinkData> mapPointData = new HashMap<DrinkPoint, DrinkData>();
	private long actiondowntime;
	private int down_x = 0;
	private int down_y = 0;
	private int maxScrollX;
	private Context mContext;
	/**
	 * Millilitres per y grid step, set by initYaxisKeDuData; point heights are divided by it.
	 */
	private int draw_height_unit = 40;
	/**
	 * -1 means no volume bubble has been chosen; drawBrokenLine resets the x position to -1 after
	 * drawing the bubble so each draw chooses again.
	 */
	private float drink_bg_x_position = -1;
	private float drink_bg_y_position = -1;
	private Bitmap bitmap_point, bitmap_point_empty, bitmap_drink_bg;
	private String drink_count_text;
	public static final String REFRESH_VIEW_ACTION = "refresh_view_action";
	/**
	 * Minutes since midnight, so 14:30 gives 870; it is compared with entry start times in the
	 * same unit.
	 */
	private int systemTime;
	private boolean isRecordView;
	public boolean isRunningProgress;
	private Resources resources;
	private WaterCupApplication waterCupApplication;

	/**
	 * The context must be an Activity because of the casts. The bitmaps are decoded before
	 * initXunit, which reads the bubble height, and xAxisList is built before it, because
	 * initXunit divides by the list size.
	 */
	public TempGraphView(Context context) {
		super(context);
		mContext = context;
		waterCupApplication = (WaterCupApplication) ((Activity) context).getApplication();
		resources = mContext.getResources();
		bitmap_point = BitmapFactory.decodeResource(getResources(), R.drawable.main_dot_selected);
		bitmap_point_empty = BitmapFactory.decodeResource(getResources(), R.drawable.main_dot_normal);
		bitmap_drink_bg = BitmapFactory.decodeResource(getResources(), R.drawable.drink_water_count_normal);// 饮水数背景
		initXaxisKeDuData();
		initYaxisKeDuData();
		initXunit();
		// The counters start at 0, so they become 9 x labels (0, 3 … 24) and 8 y labels with the
		// default maxCount.
		x_kedu_count = x_kedu_count + xAxisList.size();
		y_kedu_count = y_kedu_count + yAxisList.size();
		x_real_data_value_kedusize = xAxisList.size();
		path = new Path();
		initPaint();
	}

	/**
	 * Same setup as the other constructor, except that it keeps the given list; the list is stored
	 * by reference, so drawing sorts it in place and deletion removes from it.
	 */
	public TempGraphView(Context context, List<DrinkData> tempDataList) {
		super(context);
		mContext = context;
		waterCupApplication = (WaterCupApplication) ((Activity) context).getApplication();
		resources = mContext.getResources();
		bitmap_point = BitmapFactory.decodeResource(getResources(), R.drawable.main_dot_selected);
		bitmap_point_empty = BitmapFactory.decodeResource(getResources(), R.drawable.main_dot_normal);
		bitmap_drink_bg = BitmapFactory.decodeResource(getResources(), R.drawable.drink_water_count_normal);// 饮水数背景
		this.tempDataList = tempDataList;
		initXaxisKeDuData();
		initYaxisKeDuData();
		initXunit();
		x_kedu_count = x_kedu_count + xAxisList.size();
		y_kedu_count = y_kedu_count + yAxisList.size();
		x_real_data_value_kedusize = xAxisList.size();
		path = new Path();
		initPaint();
	}

	/**
	 * Only stores the value; the y labels follow it on the next initYaxisKeDuData call, made by
	 * setTempDataList or setIsReordView.
	 */
	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public List<DrinkData> getTempDataList() {
		return tempDataList;
	}

	/**
	 * Rebuilds the y labels from the current maxCount before scheduling a redraw, so calling
	 * setMaxCount first and then this method updates the scale.
	 */
	public void setTempDataList(List<DrinkData> tempDataList) {
		this.tempDataList = tempDataList;
		initYaxisKeDuData();
		postInvalidateDelayed(30);// 同样，如果你在 UI 线程中调用 invalidate()，可使用
									// postInvalidateDelayed()在指定的毫秒之后让界面失效。
	}

	private void initDrinkBgPosition() {
		int plan_size = tempDataList.size();

	}

	/**
	 * On a 1080-wide screen a column is (1080 - 120) / 9 = 106 px and an hour is 35 px. A 720-wide
	 * screen takes the small-screen margins: (720 - 80) / 9 = 71 px and 23 px.
	 */
	private void initXunit() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);

		x_left_right_unit = x_left_right_unit * dm.widthPixels / 1080;

		if (dm.widthPixels < 1080 || dm.heightPixels < 1920) {// 考虑qvga，hvga，wvga的情况
			x_axis_margin_bottom = 60;
			last_x_line_margin_top = 50;
			y_axis_margin_left = 80;
			y_top_bottom_unit = 162;
		}
		// Half the bubble's height is added to the bottom margin so that a bubble drawn at a low
		// point has room below the axis.
		x_axis_margin_bottom = (int) (x_axis_margin_bottom + (bitmap_drink_bg.getHeight() * 0.5));// 底部留活动空白空间。
		x_left_right_unit = (dm.widthPixels - y_axis_margin_left) / xAxisList.size();
		x_data_left_right_unit = x_left_right_unit / one_x_unit_divide_count;
	}

	private void initPaint() {
		xaxisPaint = new Paint();
		xaxisPaint.setStrokeWidth(2);
		xaxisPaint.setAntiAlias(true);
		xaxisPaint.setColor(fineLineColor);

		yaxisPaint = new Paint();
		yaxisPaint.setStrokeWidth(2);
		yaxisPaint.setAntiAlias(true);
		yaxisPaint.setColor(mContext.getResources().getColor(R.color.white));

		dottedPaint = new Paint();
		dottedPaint.setStyle(Paint.Style.STROKE);// 空心
		dottedPaint.setColor(fineLineColor);

		keDutextPaint = new Paint();
		keDutextPaint.setStyle(Paint.Style.STROKE);
		keDutextPaint.setColor(mContext.getResources().getColor(R.color.blue_textcolor));
		keDutextPaint.setTextSize(20);

		// set y brokenLine attr
		paint_brokenLine = new Paint();
		paint_brokenLine.setStrokeWidth(5);// 曲线宽度
		paint_brokenLine.setColor(mContext.getResources().getColor(R.color.white));
		paint_brokenLine.setAntiAlias(true);// 设置画笔的锯齿效果

		paint_Centerline = new Paint();
		paint_Centerline.setStrokeWidth(12);// 曲线宽度
		paint_Centerline.setColor(mContext.getResources().getColor(R.color.blue_textcolor));
		paint_Centerline.setAntiAlias(true);// 设置画笔的锯齿效果

		paint_tempValue = new Paint();
		paint_tempValue.setStyle(Paint.Style.STROKE);
		paint_tempValue.setColor(resources.getColor(R.color.white));
		paint_tempValue.setTextSize(50);
	}

	private void initXaxisKeDuData() {

		xAxisList = new ArrayList<Integer>();
		for (int i = 0; i < 24 + 1; i += 3) {
			xAxisList.add(i);
		}
	}

	private void initYaxisKeDuData() {
		// The step is maxCount / 8, so 320 gives 40 and labels 40, 80 … 320. maxCount below 8
		// gets a step of 1, so the loop always advances.
		draw_height_unit = Math.max(1, maxCount / 8);

		// If maxCount is not a multiple of 8, the top label falls short of it: 100 gives a step of
		// 12 and labels 12 … 96.
		yAxisList = new ArrayList<Integer>();
		for (int i = draw_height_unit; i <= maxCount; i += draw_height_unit) {
			yAxisList.add(i);
		}
	}

	/**
	 * Sizes are read from getWidth/getHeight on every draw, so they follow layout changes. With a
	 * height of 1000, a bottom margin of 110 and a top margin of 50, the plot is 840 px and each
	 * of 8 y steps is 105 px.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

//		 分别取画布宽、高、再减去坐标轴的高和宽。
		y_axis_height = getHeight() - x_axis_margin_bottom - last_x_line_margin_top;
		x_axis_width = getWidth() - y_axis_margin_left;

		y_top_bottom_unit = y_axis_height / y_kedu_count;
		// The data line is drawn first, so the axes, grid and labels are painted over it.
		drawBrokenLine(canvas);//这方法里能获取到temdatalist
		drawX_axis(canvas);// 绘制x坐标轴
		drawX_kedu(canvas);// 绘制x刻度
		drawY_axis(canvas);// 绘制y坐标轴
		drawY_kedu(canvas);// 绘制y刻度
	}

	private void drawY_axis(Canvas canvas) {

		canvas.drawLine(y_axis_margin_left, 0,//开始坐标点
				y_axis_margin_left, getHeight() - x_axis_margin_bottom,
				yaxisPaint);// 画笔
	}

	private void drawX_axis(Canvas canvas) {
		canvas.drawLine(y_axis_margin_left, getHeight() - x_axis_margin_bottom, //开始坐标点
				getWidth(), getHeight() - x_axis_margin_bottom, xaxisPaint);// 画线条
		// One grid line per y label, step i + 1 above the axis, so the lines match the y label
		// baselines.
		for (int item = 0; item < y_kedu_count; item++) {//y轴刻度个数
			//这里画的是虚线刻度线。
			canvas.drawLine(y_axis_margin_left, getHeight() - x_axis_margin_bottom - y_top_bottom_unit * (item + 1),//开始坐标点
					getWidth(), getHeight() - x_axis_margin_bottom - y_top_bottom_unit * (item + 1), dottedPaint);
														// 结束坐标点;
		}
		// Ticks sit at the right edge of each column, hence i + 1.
		for (int i = 0; i < x_kedu_count; i++) {//x轴刻度短线
			canvas.drawLine(y_axis_margin_left + (x_left_right_unit * (i + 1)),
					getHeight() - x_axis_margin_bottom - 20,// 短线条的底部
					y_axis_margin_left + (x_left_right_unit * (i + 1)), getHeight() - x_axis_margin_bottom, xaxisPaint);
		}

	}

	private void drawX_kedu(Canvas canvas) {
		for (int i = 0; i < xAxisList.size(); i++) {
			int xKeduValue = xAxisList.get(i);
			String xKeduText = String.valueOf(xKeduValue);
			// Label i sits at the left edge of column i, so 0 lands on the y axis and 24 lands 8
			// columns right, the same place an entry at 24 hours would land (24 × column / 3).
			canvas.drawText(xKeduText, y_axis_margin_left + (x_left_right_unit * i), getHeight() - x_axis_margin_bottom + (2 * keDutextPaint.getTextSize()),
					keDutextPaint);
		}
	}

	private void drawY_kedu(Canvas canvas) {
		for (int i = 0; i < yAxisList.size(); i++) {
			int yKeduValue = yAxisList.get(i);
			String yKeduText = String.valueOf(yKeduValue);
			// Y labels start at a quarter of the left margin, with their baselines on grid line i
			// + 1.
			canvas.drawText(yKeduText, y_axis_margin_left / 4, getHeight() - x_axis_margin_bottom - y_top_bottom_unit * (i + 1), keDutextPaint);
		}
	}

	/**
	 * A point's x is hour width × startTime / 60 + left margin: 9:00 (540) with 35 px hours gives
	 * 315 + 120 = 435. Its y rises volume / draw_height_unit steps above the axis: 200 ml with a
	 * 40 ml step and 105 px steps is 525 px.
	 */
	public void drawBrokenLine(Canvas c) {
		float base = y_top_bottom_unit;

		mapPointData.clear();
		path.reset();
		if (tempDataList != null && tempDataList.size() != 0) {
			Calendar calendar = Calendar.getInstance();
			systemTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
			// Sorts the caller's list in place by DrinkData's natural order, so segments join
			// neighbours in that order.
			Collections.sort(tempDataList);
			// With one entry there is no segment, only the point, and the bubble appears once its
			// start time has passed.
			if (tempDataList.size() == 1) {// 当只有一个计划的时候
				DrinkData drinkData = tempDataList.get(0);
				float x1 = (x_data_left_right_unit * (drinkData.getStartTime() / 60f)) + y_axis_margin_left;
				float y1 = (getHeight() - x_axis_margin_bottom - (drinkData.getDrinkWaterCount() / (float) draw_height_unit * base));
				// 计划时间未到且未饮水，画空心点
				Bitmap point = drinkData.getStartTime() > systemTime && drinkData.getDateTime() == null ? bitmap_point_empty : bitmap_point;
				c.drawBitmap(point, x1 - (point.getWidth() / 2), y1 - (point.getHeight() / 2), null);
				mapPointData.put(new DrinkPoint(x1, y1), drinkData);
				if (!isRecordView) {// 如果不是历史界面，进行当前时间和计划时间的比较
					if (drinkData.getStartTime() <= systemTime) {// 如果当前时间大于等于计划时间
						drink_bg_x_position = x1 - (bitmap_drink_bg.getWidth() / 2);
						drink_bg_y_position = y1;
						drink_count_text = String.valueOf(drinkData.getDrinkWaterCount()) + "ml";
					}
				}
			} else {
				// Each pass draws point i and the segment from i to i + 1; the pass with i == size
				// - 2 also draws and records the last point.
				for (int i = 0; i < tempDataList.size() - 1; i++) {

					DrinkData drinkData = tempDataList.get(i);
					//画点X位置=（距离零点的小时数）乘以（每格宽又除以3） + y坐标轴宽度值
					float x1 = (x_data_left_right_unit * (drinkData.getStartTime() / 60f)) + y_axis_margin_left;
					/**
					 * 配合时间轴的y坐标,所以是从0的位置往大了减
					 */
					//画点y位置=	 （视图高） -  XY轴下端预留空间  -  饮水量除以draw_height_unit，再乘以每次y轴划分的单位高度 
					float y1 = (getHeight() - x_axis_margin_bottom - (tempDataList.get(i).getDrinkWaterCount() / (float) draw_height_unit * base));
					float x2 = (x_data_left_right_unit * (tempDataList.get(i + 1).getStartTime() / 60f)) + y_axis_margin_left;
					float y2 = (getHeight() - x_axis_margin_bottom - (tempDataList.get(i + 1).getDrinkWaterCount() / (float) draw_height_unit * base));
					Log.d("TempGraphView", "温度值：" + drinkData.getDrinkWaterCount() + "   对应x坐标：" + x1 + "   对应y坐标：" + y1);
					DrinkPoint point = new DrinkPoint(x1, y1);
					mapPointData.put(point, drinkData);
					// 先画出相邻两点的坐标点。再用线链接两个点。
					c.drawLine(x1, y1, x2, y2, paint_brokenLine);
					path.lineTo(x1, y1);
					// 根据每个点画圆点
					if (drinkData.getStartTime() > systemTime && drinkData.getDateTime() == null) {// 计划时间未到且未饮水，画空心点
						c.drawBitmap(bitmap_point_empty, x1 - (bitmap_point_empty.getWidth() / 2), y1 - (bitmap_point_empty.getHeight() / 2), null);
					} else {
						c.drawBitmap(bitmap_point, x1 - (bitmap_point.getWidth() / 2), y1 - (bitmap_point.getHeight() / 2), null);
					}
					if (drinkData.getDateTime() == null) {
						// 绘制饮水计划饮水总量
						DrinkData nextDrinkData = tempDataList.get(i + 1);
						// Both comparisons are strict: with entries at 8:00 and 10:00 and the time
						// 9:00, the bubble goes on 8:00, but at exactly 8:00 it goes on neither.
						if (drinkData.getStartTime() < systemTime && nextDrinkData.getStartTime() > systemTime) {// 如果当前总时间大于第一个计划时间，小于第二个计划时间
							drink_bg_x_position = x1 - (bitmap_drink_bg.getWidth() / 2);
							drink_bg_y_position = y1;
							drink_count_text = String.valueOf(drinkData.getDrinkWaterCount()) + "ml";
						}
					}
					if (i == tempDataList.size() - 2) {// 画出尾部坐标
						DrinkData lastDrinkData = tempDataList.get(i + 1);
						if (lastDrinkData.getStartTime() > systemTime && lastDrinkData.getDateTime() == null) {// 计划时间未到且未饮水，画空心点
							c.drawBitmap(bitmap_point_empty, x2 - (bitmap_point_empty.getWidth() / 2), y2 - (bitmap_point_empty.getHeight() / 2), null);
						} else {
							c.drawBitmap(bitmap_point, x2 - (bitmap_point.getWidth() / 2), y2 - (bitmap_point.getHeight() / 2), null);
						}
						DrinkPoint pointEnd = new DrinkPoint(x2, y2);
						mapPointData.put(pointEnd, tempDataList.get(tempDataList.size() - 1));
					}
					/**
					 * 循环结束后，需要当前时刻点超过了最后的计划时间
					 */
				}
				// Falls back to the last entry when no pair placed the bubble and the last start
				// time has been reached.
				if (drink_bg_x_position == -1 && !isRecordView && tempDataList.size() > 0) {
					DrinkData drinkData = tempDataList.get(tempDataList.size() - 1);
					if (drinkData.getStartTime() <= systemTime) {
						float x1 = (x_data_left_right_unit * (drinkData.getStartTime() / 60f)) + y_axis_margin_left;
						float y1 = (getHeight() - x_axis_margin_bottom - (drinkData.getDrinkWaterCount() / (float) draw_height_unit * base));
						drink_bg_x_position = x1 - (bitmap_drink_bg.getWidth() / 2);
						drink_bg_y_position = y1;
						drink_count_text = String.valueOf(drinkData.getDrinkWaterCount()) + "ml";
					}
				}
			}
			System.out.println("drink_bg_x_position is " + drink_bg_x_position);
			// The bubble text is centred: x = bubble left + half the bubble width - half the text
			// width, with the baseline two-thirds down the bubble plus one text size.
			if (drink_bg_x_position != -1 && !isRecordView && maxCount == 320) {// 需要绘制饮水背景图片
																				// //如果是历史界面，不需要绘制饮水背景图片
				c.drawBitmap(bitmap_drink_bg, drink_bg_x_position, drink_bg_y_position, null);
				yaxisPaint.setTextSize(18);
				float textWidth = yaxisPaint.measureText(drink_count_text);
				float x = drink_bg_x_position + bitmap_drink_bg.getWidth() / 2 - (textWidth / 2);
				c.drawText(drink_count_text, x, drink_bg_y_position + (2 * bitmap_drink_bg.getHeight()) / 3 + yaxisPaint.getTextSize(), yaxisPaint);
				drink_bg_x_position = -1;
			}
		}
	}

	/**
	 * Always returns true, so the view keeps the whole gesture. On release, a vertical move over
	 * 20 px cancels; otherwise a press under 300 ms opens the point's editor and a longer one asks
	 * to confirm deletion.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:// 0
			System.out.println("down start time:" + actiondowntime);
			// Down time and position are saved for the release branch to measure duration and
			// vertical drift.
			actiondowntime = System.currentTimeMillis();
			down_x = (int) event.getX();
			down_y = (int) event.getY();
			break;
		case MotionEvent.ACTION_UP:// 1
			float x = event.getRawX();
			float y = event.getY();
			System.out.println("ACTION_UP cost time:" + (System.currentTimeMillis() - actiondowntime));
			if (Math.abs(down_y - y) > 20) {
				break;
			}

			if (tempDataList == null) {
				break;
			}
			// 如果是历史界面，没有编辑功能
			if (!isRecordView && maxCount == 320) {
				if ((System.currentTimeMillis() - actiondowntime) < 300) {
					System.out.println(" ACTION_UP touch :x:" + x + "    touch:" + y);
					sendIntent(x, y);
					break;
				} else {
					/**
					 * 删除
					 */
					if (tempDataList.size() <= 1) {
						ToastUtil.showShortToast(mContext, mContext.getString(R.string.cannot_delete_all_plan));
						break;
					}
					final BaseRemindDialog baseRemindDialog = new BaseRemindDialog(mContext);
					baseRemindDialog.setTitle(mContext.getString(R.string.delete_remind_title));
					baseRemindDialog.setContent(mContext.getString(R.string.delete_remind_content));
					// x and y are captured at release; deleteData searches mapPointData as filled
					// by the latest draw when OK is pressed.
					baseRemindDialog.setOkListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							deleteData(x, y);
							baseRemindDialog.dismiss();
						}
					});
					baseRemindDialog.show();
				}

			}
		}
		return true;
	}

	/**
	 * Places the bubble on the first point within 20 px on both axes; it shows on the next draw.
	 */
	private void showDrinkCount(float x, float y) {

		for (Map.Entry<DrinkPoint, DrinkData> entry : mapPointData.entrySet()) {

			DrinkPoint point = entry.getKey();
			DrinkData drinkData = entry.getValue();
			if ((Math.abs(x - point.x) < 20) && (Math.abs(y - point.y) < 20)) {

				drink_bg_x_position = point.x - (bitmap_drink_bg.getWidth() / 2);
				drink_bg_y_position = point.y;
				drink_count_text = String.valueOf(drinkData.getDrinkWaterCount()) + "ml";
				break;
			}
		}

	}

	/**
	 * Uses a 20 px square around each point. HashMap iteration order is not defined, so when two
	 * points are within range, the one chosen is arbitrary. The editor receives a DrinkPlan built
	 * from the entry under the extra key "DrinkPlan".
	 */
	private void sendIntent(float x, float y) {// 点击某个点跳转到相应的计划详情页面
		for (Map.Entry<DrinkPoint, DrinkData> entry : mapPointData.entrySet()) {
			DrinkPoint point = entry.getKey();
			DrinkData drinkData = entry.getValue();
			if (!((Math.abs(x - point.x) < 20) && (Math.abs(y - point.y) < 20))) {
				continue;
			}
			DrinkPlan drinkPlan = new DrinkPlan(drinkData.get_id(), drinkData.getUserId(), drinkData.getDeviceId(), drinkData.getStartTime(), drinkData.getDrinkWaterCount());
			Intent intent = new Intent(mContext, AddWaterPlanActivity.class);
			intent.putExtra("DrinkPlan", drinkPlan);
			mContext.startActivity(intent);
			break;
		}

	}

	/**
	 * Matches the first point within 20 px horizontally, at any height, and deletes at most one
	 * entry; invalidate runs whether or not anything matched.
	 */
	private void deleteData(float x, float y) {
		for (Map.Entry<DrinkPoint, DrinkData> entry : mapPointData.entrySet()) {
			DrinkPoint point = entry.getKey();
			DrinkData drinkData = entry.getValue();
			if (!(Math.abs(x - point.x) < 20)) {
				continue;
			}
			DrinkPlan drinkPlan = new DrinkPlan(drinkData.get_id(), drinkData.getUserId(), drinkData.getDeviceId(), drinkData.getStartTime(), drinkData.getDrinkWaterCount());
			// Deletion runs in this order: the stored plan, then the in-memory list, then its
			// reminder, then a new next reminder, then the plan pushed to the cup. invalidate then
			// rebuilds the hit points.
			DrinkPlanProxy.delDrinkPlan(mContext, drinkPlan);
			tempDataList.remove(drinkData);
			waterCupApplication.cancelRemind(drinkPlan);
			Log.d("tempView:", "setNextRemind");
			waterCupApplication.setNextRemind();
			waterCupApplication.setDrinkPlan();
			break;
		}
		invalidate();
	}

	/**
	 * Only the live view starts the minute tick and registers the refresh receiver;
	 * onDetachedFromWindow checks the same flag to undo both.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!isRecordView) {
			onTimeChanged();
			post(mProgressTick);
			isRunningProgress = true;
			mContext.registerReceiver(receiver, new IntentFilter(REFRESH_VIEW_ACTION));
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (!isRecordView) {
			removeCallbacks(mProgressTick);
			isRunningProgress = false;
			mContext.unregisterReceiver(receiver);
		}
	}

	/**
	 * Each REFRESH_VIEW_ACTION broadcast recomputes the minutes and redraws; it calls invalidate
	 * directly because a receiver registered this way runs on the main thread.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 按当前时间刷新视图
			Calendar calendar = Calendar.getInstance();
			systemTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
			invalidate();
		}
	};// end receiver

	/**
	 * 开启刷新
	 */
	private final Runnable mProgressTick = new Runnable() {
		@Override
		public void run() {
			// Reposts itself every minute only while the list is non-empty and the first entry has
			// no date time; otherwise the chain stops until runFreshViewAgain or a new attach
			// posts it again.
			if (tempDataList != null && tempDataList.size() > 0) {
				DrinkData drinkData = tempDataList.get(0);
				if (drinkData.getDateTime() == null) {
					onTimeChanged();
					postDelayed(mProgressTick, 60 * 1000);
				}
			}
		}
	};

	/**
	 * Only updates the time and schedules a redraw 30 ms later; the actual placement happens in
	 * drawBrokenLine.
	 */
	private void onTimeChanged() {
		Calendar calendar = Calendar.getInstance();
		systemTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
		postInvalidateDelayed(30);
	}

	/**
	 * Removes any pending tick, so the time stops moving until runFreshViewAgain.
	 */
	public void stopFreshView() {

		removeCallbacks(mProgressTick);
		isRunningProgress = false;
	}

	/**
	 * Each call posts another tick, so it pairs with stopFreshView; calling it while a tick is
	 * pending adds a second chain.
	 */
	public void runFreshViewAgain() {
		onTimeChanged();
		post(mProgressTick);
		isRunningProgress = true;
	}

	/**
	 * The flag is read on attach and detach, so setting it before the view is attached decides
	 * whether the tick and the receiver start; record mode also hides the bubble and turns off
	 * editing.
	 */
	public void setIsReordView(boolean isRecordView) {
		this.isRecordView = isRecordView;
		initYaxisKeDuData();
		postInvalidateDelayed(30);
	}
}
