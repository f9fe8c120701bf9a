/*
 * Turns a BluetoothDevice into a list and lookup entry. updateData copies the address, name and
 * signal strength and derives type and dvtype, keeping the device object only in memory. The UUID,
 * device-class and bond-state getters read that live device and return neutral defaults when it is
 * absent, as after rebuilding from stored JSON.
 */
package com.selverio.bluetoothpic;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import com.selverio.bluetoothpic.model.BindModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 搜到或已配对的一台蓝牙设备。type：0 为 BLE（或未配对），1 为经典蓝牙；dvtype 由蓝牙字典按名称查得（0 为未知）
 */
public class DeviceData {

	private String name;
	private String address;
	private int type;
	private int dvtype;
	private int rssi;
	/**
	 * transient keeps the live device out of Gson and Java serialization, so stored copies come
	 * back without it.
	 */
	private transient BluetoothDevice bDevice;

	public DeviceData() {
	}

	public DeviceData(BluetoothDevice device, int rssi, String emptyName, List<BindModel> bindlist) {
		updateData(device, rssi, emptyName, bindlist);
	}

	public void updateData(BluetoothDevice device, int rssi, String emptyName, List<BindModel> bindlist) {
		this.bDevice = device;
		this.rssi = rssi;
		this.address = device.getAddress();
		String deviceName = device.getName();
		this.name = deviceName == null || deviceName.length() == 0 ? emptyName : deviceName;
		// Only DEVICE_TYPE_LE gives 0; classic, dual-mode and unknown devices all give 1.
		this.type = device.getType() == BluetoothDevice.DEVICE_TYPE_LE ? 0 : 1;
		this.dvtype = 0;
		if (bindlist != null && name != null) {
			for (BindModel model : bindlist) {
				// The first bind entry whose btname occurs in the name decides: for name "Scale
				// A1" and btname "Scale", that entry's dvtype text is parsed. Unparsable text
				// gives 0 and still ends the search.
				if (model.getBtname() != null && name.contains(model.getBtname())) {
					try {
						this.dvtype = Integer.parseInt(model.getDvtype());
					} catch (NumberFormatException e) {
						this.dvtype = 0;
					}
					break;
				}
			}
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDvtype() {
		return dvtype;
	}

	public void setDvtype(int dvtype) {
		this.dvtype = dvtype;
	}

	public int getRssi() {
		return rssi;
	}

	public BluetoothDevice getbDevice() {
		return bDevice;
	}

	public void setbDevice(BluetoothDevice bDevice) {
		this.bDevice = bDevice;
	}

	public List<ParcelUuid> getUuids() {
		ParcelUuid[] uuids = bDevice == null ? null : bDevice.getUuids();
		return uuids == null ? new ArrayList<ParcelUuid>() : Arrays.asList(uuids);
	}

	public int getMajorDeviceClass() {
		BluetoothClass cls = bDevice == null ? null : bDevice.getBluetoothClass();
		return cls == null ? BluetoothClass.Device.Major.UNCATEGORIZED : cls.getMajorDeviceClass();
	}

	public int getBondState() {
		return bDevice == null ? BluetoothDevice.BOND_NONE : bDevice.getBondState();
	}
}
