/*
 * List adapter for the cups found by a scan. addDeviceItem keeps each address once, and the row at
 * selected_position shows its connect message. A clear also resets that selection, since the old
 * positions no longer exist. Each row shows the device name and its address.
 */
package com.zenbeza.watercup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbeza.bracelet.bean.BluetoothDeviceBean;
import com.zenbeza.watercup.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The cups a scan found; each appears once. The row at selected_position shows its connect
 * message.
 */
public class DeviceListAdapter extends BaseAdapter {
	/**
	 * Public and changed directly by callers as well; notifyDataSetChanged must follow such
	 * changes.
	 */
	public List<BluetoothDeviceBean> listItems = new ArrayList<BluetoothDeviceBean>();
	/**
	 * -1 means no row shows the connect message.
	 */
	public int selected_position = -1;
	private final LayoutInflater inflater;

	public DeviceListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void addDeviceItem(BluetoothDeviceBean device) {
		for (BluetoothDeviceBean item : listItems) {
			// Duplicates are matched by address, so a repeated scan result never adds a second
			// row; addresses must not be null.
			if (item.getDevice_address().equals(device.getDevice_address())) {
				return;
			}
		}
		listItems.add(device);
		notifyDataSetChanged();
	}

	public void removeAllItem() {
		listItems.clear();
		// A stale position would otherwise mark a row of the next scan.
		selected_position = -1;
		notifyDataSetChanged();
	}

	public int getDeviceListSize() {
		return listItems.size();
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when items are cleared.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses recycled rows and inflates only when none is given.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item, parent, false);
		}
		BluetoothDeviceBean device = listItems.get(position);
		((TextView) convertView.findViewById(R.id.deviceName)).setText(device.getDevice_name());
		((TextView) convertView.findViewById(R.id.list_item_textview)).setText(device.getDevice_address());
		// GONE, not INVISIBLE, so unselected rows take no space for the message.
		convertView.findViewById(R.id.connect_msg).setVisibility(position == selected_position ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
