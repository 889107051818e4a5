/*
 * A panel the user drags across the drink graph. While the finger moves, it re-lays itself by the
 * finger's offset; on release it finds the graph point nearest its left edge and writes that
 * drink's amount into its drag_tv child. The points come from TempGraphView's mapPointData, taken
 * through setTempGraphView, which must be called before the first release because ACTION_UP reads
 * the graph's x_data_left_right_unit.
 */
package com.zenbeza.watercup.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenbeza.watercup.R;
import com.zenbeza.watercup.database.entity.DrinkData;

import java.util.HashMap;
import java.util.Map;

public class DragWaterView extends FrameLayout {
	private static final String TAG = "DragWaterView";
	private static final int STATE_STOP = 0;
	private static final int STATE_MOVE = 1;

	public DragWaterView(Context context, AttributeSet attribute, int style) {
		super(context, attribute, style);
		mContext = context;
	}

	public DragWaterView(Context context, AttributeSet attribute) {
		this(context, attribute, 0);
	}

	private int mPreviousx = 0;
	private int mPreviousy = 0;

	private int oldLeft = 0;
	private int oldTop = 0;

	public HashMap<DrinkPoint, DrinkData> mapPointData = new HashMap<DrinkPoint, DrinkData>();
	private Context mContext;
	private TextView drag_tv;
	private TempGraphView tempGraphView;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int iAction = event.getAction();
		int iCurrentx = (int) event.getX();
		int iCurrenty = (int) event.getY();

		switch (iAction) {
		case MotionEvent.ACTION_DOWN:
			mState = STATE_MOVE;
			mPreviousx = iCurrentx;
			mPreviousy = iCurrenty;
			break;
		case MotionEvent.ACTION_MOVE:
			mState = STATE_MOVE;
			int iDeltx = iCurrentx - mPreviousx;
			int iDelty = iCurrenty - mPreviousy;
			int iLeft = getLeft();
			int iTop = getTop();
			oldLeft = iLeft;
			oldTop = iTop;
			if (iDeltx != 0 || iDelty != 0) {
				iLeft += iDeltx;
				iTop += iDelty;
				layout(iLeft, iTop, iLeft + getWidth(), iTop + getHeight());
			}
			// getX is relative to this view, which has just moved with the finger, so the finger
			// is back at the down point in local terms and the reference stays there. Example:
			// down at 50, finger to 58 gives delta 8, the view moves 8 and mPreviousx stays 50.
			mPreviousx = iCurrentx - iDeltx;
			mPreviousy = iCurrenty - iDelty;
			break;
		case MotionEvent.ACTION_UP:
			Log.e(TAG, "ACTION_UP:" + mPreviousx);
			mState = STATE_STOP;
			int[] location = new int[2];
			this.getLocationOnScreen(location);
			// The graph's x_data_left_right_unit is added to the panel's left edge to get the x
			// matched against point positions.
			int fLeft=getLeft()+tempGraphView.x_data_left_right_unit;
			int fTop=getTop();
			int fRight=getRight();
			int fBottom=getBottom();
			Log.e(TAG, "reOnLayout getLeft::" + fLeft);
			
			showDrinkCount(fLeft);
			// The panel stays where the last MOVE left it.
			layout(getLeft(), fTop, fRight, fBottom);
			break;
		case MotionEvent.ACTION_CANCEL:
			mState = STATE_STOP;
			break;
		default:
			break;
		}

		// Returning true for ACTION_DOWN claims the gesture, so the MOVE and UP events come here.
		return true;
	}

	public void setTempGraphView(TempGraphView tempGraphView) {
		this.tempGraphView = tempGraphView;
		// Holds the graph's own map object as it is at this moment; no copy is made here.
		mapPointData = tempGraphView.mapPointData;
	}

	// 找出距离x最近（小于10）的点并显示其饮水量，返回该点的x，没有则返回-1
	private int showDrinkCount(int x) {
		// Only a distance strictly below 10 counts, and each closer point lowers the bar. Example:
		// x 105 with points at 100 and 112 keeps 100, since 7 is not below 5. HashMap order is
		// unspecified, so between equal distances the first visited wins.
		int oldmin = 10;
		DrinkPoint tempPoint;
		DrinkPoint tagetPoint = null;
		for (Map.Entry<DrinkPoint, DrinkData> element : mapPointData.entrySet()) {
			tempPoint = element.getKey();
			if (Math.abs(x - tempPoint.x) < oldmin) {
				oldmin = (int) Math.abs(x - tempPoint.x);
				System.out.println("oldmin:"+oldmin);
				tagetPoint = tempPoint;
			}
		}
		if (tagetPoint != null) {
			System.out
					.println("drinkcount is:" + mapPointData.get(tagetPoint).getDrinkWaterCount());
			drag_tv = (TextView) findViewById(R.id.drag_tv);
			drag_tv.setText(String.format(
					mContext.getString(R.string.dragview_water_unit_format),
					mapPointData.get(tagetPoint).getDrinkWaterCount()));
			return (int) tagetPoint.x;
		}
		return -1;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	private int mState = STATE_STOP;

}
