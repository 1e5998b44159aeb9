/*
 * Lists Bluetooth readers in the given layout, each row a checkable entry showing the device name
 * and address on two lines. A reader whose getConnect() returns 1 is drawn checked with a detail
 * panel of model and serial. Any other value draws it unchecked with the panel gone. The state
 * lives in the BluetoothDeviceConnect objects, so rows reflect it whenever the list is redrawn.
 */
package com.quaneFen.rfid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk.alsalia.R;
import com.quaneFen.rfid.BluetoothDeviceConnect;

import java.util.ArrayList;

public class rruReaderListAdapter extends ArrayAdapter<BluetoothDeviceConnect> {
    private final Context context;
    private final int resourceId;
    private final ArrayList<BluetoothDeviceConnect> readersList;
    public rruReaderListAdapter(Context context, int resourceId, ArrayList<BluetoothDeviceConnect> readersList)
    {
        super(context, resourceId, readersList);
        this.context = context;
        this.resourceId = resourceId;
        this.readersList = readersList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BluetoothDeviceConnect bluetoothDeviceConnect = readersList.get(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated from the resource id given to the constructor, which must contain
            // reader_checkedtextview and reader_detail.
            convertView = inflater.inflate(resourceId, null);
        }
        CheckedTextView checkedTextView = (CheckedTextView) convertView.findViewById(R.id.reader_checkedtextview);
        checkedTextView.setText(bluetoothDeviceConnect.getBluetoothDevice().getName() + "\n" +
                bluetoothDeviceConnect.getBluetoothDevice().getAddress());
        LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.reader_detail);
        // Both branches set the checked state and the panel visibility, since a recycled row may
        // come from a reader in the other state.
        if (bluetoothDeviceConnect != null && bluetoothDeviceConnect.getConnect() == 1) {
            checkedTextView.setChecked(true);
            linearLayout.setVisibility(View.VISIBLE);

            // The model and serial fields are written only when name and address are both
            // non-null; otherwise they keep what the inflated or recycled row last showed.
            if (bluetoothDeviceConnect.getBluetoothDevice().getName() != null
                    &&bluetoothDeviceConnect.getBluetoothDevice().getAddress() != null ) {
               ( (TextView)convertView.findViewById(R.id.tv_model)).setText(bluetoothDeviceConnect.getBluetoothDevice().getName());
               ( (TextView)convertView.findViewById(R.id.tv_serial)).setText(bluetoothDeviceConnect.getBluetoothDevice().getAddress());
            }
        } else {
            linearLayout.setVisibility(View.GONE);
            checkedTextView.setChecked(false);
        }
        return convertView;
    }

}
