/*
 * Inflates horizontal_sliding_view into itself and hosts a TempGraphView inside its R.id.linear
 * child. addDayTempView builds the graph, with or without data, and passes on the isReordView
 * flag; getTempGraphView, notifyDataChange and setTempGraphView then work on that graph.
 */
package com.zenbeza.watercup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenbeza.watercup.R;
import com.zenbeza.watercup.database.entity.DrinkData;

import java.util.List;

public class HorizontalSlidingView extends RelativeLayout {

	private RelativeLayout linear ;
	private Context mContext;
	private TempGraphView tempGraphView;
	private boolean isReordView;
	public HorizontalSlidingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.horizontal_sliding_view, null);
		addView(view);
		linear = (RelativeLayout) findViewById(R.id.linear);
	}

	/**
	 * Each call adds a new graph to linear, and the field points to the newest.
	 */
	public void addDayTempView(List<DrinkData> drinkDataList) {
		if (drinkDataList != null) {//有数据的时候，就处理数据
		tempGraphView = new TempGraphView(mContext, drinkDataList);
		}else{
			tempGraphView = new TempGraphView(mContext);
		}
		tempGraphView.setIsReordView(isReordView);
		linear.addView(tempGraphView);
	}

	public void notifyDataChange(List<DrinkData> drinkDataList) {
		tempGraphView.setTempDataList(drinkDataList);
	}

	public TempGraphView getTempGraphView() {
		return tempGraphView;
	}

	public void setTempGraphView(TempGraphView tempGraphView) {
		this.tempGraphView = tempGraphView;
		this.tempGraphView.setIsReordView(isReordView);
	}
	
	/**
	 * Only stores the flag; it reaches a graph at the next addDayTempView or setTempGraphView.
	 */
	public void setIsRecordGraphView(boolean isRecordView){
		this.isReordView = isRecordView;
	}

	
	
	
}
