/*
 * Shows a list of the given device entries and lets the user pick one. Tapping a row opens a
 * BluetoothConnectDialogWronWay for that entry; its data is passed on to OnBluetoothChooseBackWW,
 * and then that connect dialog is closed. onCreate sets the layout and then binds the views and
 * adapter through findview. Each row shows the entry's btcode, a category label taken from dvtype
 * and a randomly picked icon. Dismissing this dialog also dismisses any connect dialog it opened.
 */
package com.selverio.bluetoothpic.operation.logic.ecard;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aijk.jkjc.R;
import com.selverio.bluetoothpic.model.BluetoothInformationHttp;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BluetoothChooseSurveryingDialogWronWay extends Dialog implements
		AdapterView.OnItemClickListener, BluetoothConnectDialogWronWay.OnBluetoothConnectBackWW {
	private List<BluetoothInformationHttp> bluetoothInformationHttplist = new ArrayList<BluetoothInformationHttp>();
	private Context context;
	private ListView listview;
	private OnBluetoothChooseBackWW mcallback;
	private String connectedDeviceName = "";
	private String connectedDeviceAddress = "";
	private BluetoothConnectDialogWronWay bluetoothConnectDialogww;
	/**
	 * Passed unchanged, together with context, to each connect dialog this dialog creates.
	 */
	private Context appContext;
	/**
	 * Category code used for the title label, the name fallback and the connect dialog.
	 */
	private int type;
	private TextView device_name;

	public BluetoothChooseSurveryingDialogWronWay(Context context, Context appContext,
			OnBluetoothChooseBackWW mcallback,
			List<BluetoothInformationHttp> bluetoothInformationHttplist, int type) {
		super(context, R.style.jkjc_alertDialogTheme);
		this.context = context;
		this.appContext = appContext;
		this.mcallback = mcallback;
		// The list is stored as given; row positions index straight into it.
		this.bluetoothInformationHttplist = bluetoothInformationHttplist;
		this.type = type;
	}

	/**
	 * Has to run after setContentView, or the findViewById lookups find no views.
	 */
	private void findview() {
		listview = (ListView) findViewById(R.id.listview);
		device_name = (TextView) findViewById(R.id.device_name);
		bluetoothInformationAdapter adapter = new bluetoothInformationAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		// For a code outside getBluetoothName's switch, the title is built around an empty label.
		device_name.setText("请选择你要连接" + getBluetoothName(type) + "设备");
	}
	
	// 蓝牙设备的名称
	private String getBluetoothName(int bluetoothType) {
		// Same code-to-label mapping as the adapter; unknown codes yield the empty string.
		String blName = "";
		switch (bluetoothType) {
		case 1:
			blName = "血压";
			break;
		case 3:
			blName = "血氧";
			break;
		case 2:
			blName = "血糖";
			break;
		case 99:
			blName = "身份证";
			break;
		case 4:
			blName = "体重";
			break;
		case 5:
			blName = "体脂";
			break;
		case 6:
			blName = "腰围";
			break;
		case 7:
			blName = "身高";
			break;
		case 8:
			blName = "心电";
			break;
		case 9:
			blName = "计步器";
			break;
		case 10:
			blName = "体温计";
			break;
		}
		return blName;
	}

	@Override
	public void dismiss() {
		// Also closes any connect dialog still open, so it cannot outlive its chooser.
		super.dismiss();
		if (bluetoothConnectDialogww != null) {
			bluetoothConnectDialogww.dismiss();
			bluetoothConnectDialogww = null;
		}
	}

	@Override
	public void onBluetoothConnectDataBackWW(String value) {
		// The connect dialog is closed only after the data has been handed on; without a listener
		// it stays open.
		if (mcallback != null) {
			mcallback.onBluetoothChooseDataBackWW(value);
			if (bluetoothConnectDialogww != null) {
				bluetoothConnectDialogww.dismiss();
				bluetoothConnectDialogww = null;
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jkjc_bluetooth_register_list);
		findview();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItemId returns the position, so the clicked position is also the list index.
		BluetoothInformationHttp bluetoothInformationHttp = bluetoothInformationHttplist
				.get(position);
		connectedDeviceName = bluetoothInformationHttp.getModel();
		connectedDeviceAddress = bluetoothInformationHttp.getDeviceaddress();
		if (connectedDeviceName == null || connectedDeviceName.equals("")) {
			connectedDeviceName = getBluetoothName(type);
		}
		// Each click builds a new connect dialog that reports back to this class through
		// onBluetoothConnectDataBackWW.
		bluetoothConnectDialogww = new BluetoothConnectDialogWronWay(
				context, appContext, this, type, bluetoothInformationHttp);
		bluetoothConnectDialogww.show();

	}

	public interface OnBluetoothChooseBackWW {
		void onBluetoothChooseDataBackWW(String content);
	}

	/**
	 * Reads the shared list on every call, so the row count and contents follow whatever the list
	 * currently holds.
	 */
	class bluetoothInformationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return bluetoothInformationHttplist.size();
		}

		@Override
		public Object getItem(int position) {
			return bluetoothInformationHttplist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = LayoutInflater.from(context).inflate(
					R.layout.jkjc_bluetooth_chooses_sur_item, null);
			ImageView deviceIcon = (ImageView) v.findViewById(R.id.deviceIcon);
			TextView device_name = (TextView) v.findViewById(R.id.device_name);
			TextView device_type = (TextView) v
					.findViewById(R.id.device_dvtype);
			TextView device_bttype = (TextView) v
					.findViewById(R.id.device_bttype);
			BluetoothInformationHttp bluetoothInformation = bluetoothInformationHttplist
					.get(position);
			// The name field is always blanked, and the row shows the btcode instead.
			device_name.setText("");
			device_bttype.setText(bluetoothInformation.getBtcode());
			String zdname = "";
			String zdcode = bluetoothInformation.getDvtype();
			// A null dvtype, or a code outside the switch such as 11, leaves the type text as the
			// layout set it.
			if (zdcode != null) {
				switch (Integer.parseInt(zdcode)) {
				case 1:
					zdname = "血压";
					device_type.setText(zdname);
					break;
				case 3:
					zdname = "血氧";
					device_type.setText(zdname);
					break;
				case 2:
					zdname = "血糖";
					device_type.setText(zdname);
					break;
				case 99:
					zdname = "身份证";
					device_type.setText(zdname);
					break;
				case 4:
					zdname = "体重";
					device_type.setText(zdname);
					break;
				case 5:
					zdname = "体脂";
					device_type.setText(zdname);
					break;
				case 6:
					zdname = "腰围";
					device_type.setText(zdname);
					break;
				case 7:
					zdname = "身高";
					device_type.setText(zdname);
					break;
				case 8:
					zdname = "心电";
					device_type.setText(zdname);
					break;
				case 9:
					zdname = "计步器";
					device_type.setText(zdname);
					break;
				case 10:
					zdname = "体温计";
					device_type.setText(zdname);
					break;
				}
			}
			// 随机选择一个设备图标
			Random rand = new Random();
			// nextInt(8) + 1 gives 1 to 8, and every value has a case, e.g. 3 picks the laptop
			// icon. A new Random on each call means a row's icon can change whenever it is
			// redrawn.
			int randNum = rand.nextInt(8) + 1;
			int image = R.drawable.jkjc_icoperipheral;
			switch (randNum) {
			case 1:
				image = R.drawable.jkjc_icocomputer;
				break;
			case 2:
				image = R.drawable.jkjc_icohealth;
				break;
			case 3:
				image = R.drawable.jkjc_icolaptop;
				break;
			case 4:
				image = R.drawable.jkjc_icoloudspeakerdisplay;
				break;
			case 5:
				image = R.drawable.jkjc_icomisc;
				break;
			case 6:
				image = R.drawable.jkjc_icoperipheral;
				break;
			case 7:
				image = R.drawable.jkjc_icoportable;
				break;
			case 8:
				image = R.drawable.jkjc_icosmart;
				break;
			}
			deviceIcon.setImageResource(image);
			return v;
		}

	}
}
