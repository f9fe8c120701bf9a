/*
 * Lists the bound devices of one type and waits for the user to tap a row. A tap opens either a
 * BluetoothConnectProcessor, when needCustomisedUI is true, or a BluetoothConnectDialog for that
 * device. Both report readings through onBluetoothConnectDataBack, which passes them on to
 * OnBluetoothChooseBack. Dismissing this dialog also dismisses the connector it last opened.
 */
package com.selverio.bluetoothpic.equipment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.aijk.jkjc.R;
import com.selverio.bluetoothpic.DevicesRowAdapter;
import com.selverio.bluetoothpic.model.BluetoothInformationHttp;
import com.selverio.bluetoothpic.utils.Utils;

import java.util.List;

/**
 * 同一类型绑定了多台设备时，让用户选一台；选中后按 needCustomisedUI 用连接对话框或无界面的连接器测量，读数交回
 */
public class BluetoothChooseSurveryingDialog extends Dialog implements AdapterView.OnItemClickListener,
		BluetoothConnectDialog.OnBluetoothConnectBack, BluetoothConnectProcessor.OnBluetoothConnectBack {

	public interface OnBluetoothChooseBack {
		void onBluetoothChooseDataBack(String content);
	}

	private final Context context;
	private final OnBluetoothChooseBack mcallback;
	private final List<BluetoothInformationHttp> devices;
	private final int type;
	/**
	 * This flag is read when a row is tapped, so it must be set before the user chooses. The
	 * default false uses BluetoothConnectDialog.
	 */
	private boolean needCustomisedUI;
	private BluetoothConnectDialog connectDialog;
	private BluetoothConnectProcessor connectProcessor;

	public BluetoothChooseSurveryingDialog(Context context, OnBluetoothChooseBack mcallback,
			List<BluetoothInformationHttp> devices, int type) {
		super(context, R.style.jkjc_alertDialogTheme);
		this.context = context;
		this.mcallback = mcallback;
		this.devices = devices;
		this.type = type;
	}

	public void setNeedCustomisedUI(boolean needCustomisedUI) {
		this.needCustomisedUI = needCustomisedUI;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jkjc_bluetooth_register_list);
		((TextView) findViewById(R.id.device_name)).setText("请选择要连接的" + Utils.getBluetoothName(type) + "设备");
		ListView listview = (ListView) findViewById(R.id.listview);
		DevicesRowAdapter rows = new DevicesRowAdapter(context, R.layout.jkjc_bluetooth_chooses_sur_item,
				R.id.device_name, R.id.device_dvtype, R.id.device_bttype);
		// Rows are added in the same order as devices, so onItemClick can use position directly as
		// an index into that list. Every row shows the same type name.
		for (BluetoothInformationHttp device : devices) {
			rows.add(device.getModel(), Utils.getBluetoothName(type), device.getBtcode());
		}
		listview.setAdapter(rows);
		listview.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each tap builds a new connector and overwrites its field. Only the latest connector is
		// therefore dismissed in dismiss.
		BluetoothInformationHttp device = devices.get(position);
		if (needCustomisedUI) {
			connectProcessor = new BluetoothConnectProcessor(context, this, type, device);
			connectProcessor.show();
		} else {
			connectDialog = new BluetoothConnectDialog(context, this, type, device);
			connectDialog.show();
		}
	}

	@Override
	public void onBluetoothConnectDataBack(String json) {
		// Both connector types call this one method, so the caller gets readings the same way
		// whichever UI was used.
		if (mcallback != null) {
			mcallback.onBluetoothChooseDataBack(json);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// The fields are nulled after dismissing, so a repeated dismiss does not dismiss the
		// connectors again.
		if (connectDialog != null) {
			connectDialog.dismiss();
			connectDialog = null;
		}
		if (connectProcessor != null) {
			connectProcessor.dismiss();
			connectProcessor = null;
		}
	}
}
