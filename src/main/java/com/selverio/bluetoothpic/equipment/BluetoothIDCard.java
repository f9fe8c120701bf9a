/*
 * Runs a full ID card read over a bonded Bluetooth device and reports each outcome as
 * BluetoothData JSON. bluetoothCard opens the socket and streams and stores them in fields, then
 * calls ReadCard up to 14 times. ReadCard leaves its result in Readflage and the decoded text in
 * decodeInfo. The raw reply is assembled in PersonalInformationUtils.recData through readAvailable
 * and append. Its 256 bytes from offset 14 are decoded as UTF-16LE and cut into ten fields by
 * FIELD_ENDS. A success sends one code 0 result, and each failed attempt sends its own error
 * through errorJsonBack.
 */
package com.selverio.bluetoothpic.equipment;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.gson.Gson;
import com.selverio.bluetoothpic.model.BluetoothData;
import com.selverio.bluetoothpic.model.PersonalInformation;
import com.selverio.bluetoothpic.utils.PersonalInformationUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

/**
 * Connects over RFCOMM to a bonded device with the given address, reads an ID card using the find,
 * select and read commands, and reports JSON through OnIDCardBack. Blocking connect and sleeps
 * mean it must not run on the main thread.
 */
public class BluetoothIDCard {

    BluetoothAdapter myBluetoothAdapter = null;
    BluetoothServerSocket mBThServer = null;
    /**
     * Set by bluetoothCard and closed in its finally block; ReadCard relies on the streams taken
     * from this socket.
     */
    BluetoothSocket mBTHSocket = null;
    InputStream mmInStream = null;
    OutputStream mmOutStream = null;

    /**
     * Outcome of the last ReadCard: 1 success, -2 no stream, -3 find check failed, -4 select check
     * failed, -5 length or status check failed, -99 I/O error or interrupt.
     */
    int Readflage = -99; //默认执行
    public UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Filled in order: name, sex, nation, birth date, address, card number, issuing authority,
     * validity start and end, and a tenth field that bluetoothCard does not copy out.
     */
    public String decodeInfo[]=new String[10];
    /** Where each decodeInfo field starts and ends in the card's 128 characters. */
    private static final int[] FIELD_ENDS = {0, 15, 16, 18, 26, 61, 79, 94, 102, 110, 128};
    private OnIDCardBack mcallback;
    private String connectedDeviceName;
    private String connectedDeviceAddress;

    public interface OnIDCardBack{
        void onBlueToothIDCardSet(String json);
    }

    public BluetoothIDCard(Context context, OnIDCardBack callback,
                           String connectedDeviceName, String connectedDeviceAddress){
        this.connectedDeviceName = connectedDeviceName;
        this.connectedDeviceAddress = connectedDeviceAddress;
        this.mcallback = callback;
    }

    /**
     * Each step writes a command, waits, reads into recData and checks byte 9 before going on to
     * the next step.
     */
    private void ReadCard(){
        try {
            if (mmInStream == null || mmInStream == null) {
                Readflage = -2;
                return;
            }

            //寻卡
            mmOutStream.write(PersonalInformationUtils.cmd_find);
            Thread.sleep(200);
            // Overwrites the start of recData; i keeps the reply length, which is used later as a
            // fallback length.
            int i = mmInStream.read(PersonalInformationUtils.recData);
            //检查寻卡结果
            if (PersonalInformationUtils.recData[9] == (byte) 0x9F) {
                //选卡
                mmOutStream.write(PersonalInformationUtils.cmd_selt);
                Thread.sleep(200);
                i = mmInStream.read(PersonalInformationUtils.recData);
                //检查选卡结果
                if (PersonalInformationUtils.recData[9] == (byte) 0x90) {
                    //读卡
                    mmOutStream.write(PersonalInformationUtils.cmd_read);
                    Thread.sleep(1000);
                    // If nothing is available after both waits, k keeps the length of the
                    // select reply.
                    byte[] readData = new byte[1500];
                    int k = readAvailable(readData, i);
                    // Copying starts at offset 0, so the read reply replaces the earlier select
                    // reply in recData.
                    int m = append(readData, k, 0);
                    //如果读取的长度没有达到1295，读取剩余的卡信息
                    if (k < 1295 ) {
                        Thread.sleep(1000);
                        m = append(readData, readAvailable(readData, k), m);
                    }
                    if (m == 1295 && PersonalInformationUtils.recData[9] == (byte) 0x90) {
                        //字符串数据信息全部UTF_16
                        byte[] data = new byte[256];
                        // 256 bytes make 128 UTF-16 characters, which matches the last FIELD_ENDS
                        // value.
                        for (int j = 0; j < 256; j++)
                            data[j] = PersonalInformationUtils.recData[j + 14];

                        String test = new String(data, "UTF-16LE");
                        test = new String(test.getBytes("UTF-8"));
                        for (int j = 0; j < decodeInfo.length; j++) {
                            // Field j covers characters FIELD_ENDS[j] up to FIELD_ENDS[j+1]; for
                            // example, field 1 is the single character 15.
                            decodeInfo[j] = test.substring(FIELD_ENDS[j], FIELD_ENDS[j + 1]);
                        }

                        // Any value other than "1", blank included, becomes the second label.
                        if(decodeInfo[1].equals("1")){
                            decodeInfo[1] = "男";
                        }else {
                            decodeInfo[1] = "女";
                        }
                        try {
                            // A code that is not a number, or any exception while decoding it,
                            // leaves the nation empty.
                            int integerNational = Integer.parseInt(decodeInfo[2]
                                    .toString());
                            decodeInfo[2] = PersonalInformationUtils
                                    .decodeNation(integerNational);
                        } catch (Exception e) {
                            decodeInfo[2] = "";
                        }

                        Readflage = 1;

                    } else
                        Readflage = -5;
                } else
                    Readflage = -4;
            } else
                Readflage = -3;
        } catch (IOException e) {
            // Both exception kinds become -99, which the retry loop reports as type 6.
            Readflage = -99;
        } catch (InterruptedException e) {
            Readflage = -99;
        }
    }

    @SuppressLint("NewApi")
    public void bluetoothCard(){

        try
        {
            // On hardware with no Bluetooth the adapter is null, and the call below throws; the
            // outer catch reports that as type 6.
            myBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> devices = myBluetoothAdapter.getBondedDevices();
            // Only bonded devices are searched, by exact address. With no match the streams stay
            // null and a single code -3 is reported.
            if (devices.size() > 0) {
                for (Iterator<BluetoothDevice> iterator = devices.iterator(); iterator.hasNext();) {
                    BluetoothDevice bluetoothDevice = (BluetoothDevice)iterator.next();
                    //按地址查找已配对的设备并连接
                    if (connectedDeviceAddress.equals(bluetoothDevice.getAddress())) {

                        try {
                            //蓝牙使用
                            myBluetoothAdapter.enable();
                            final Intent discoverableIntent = new Intent(
                                    BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 150);

                            mBTHSocket = bluetoothDevice.createRfcommSocketToServiceRecord(MY_UUID);
                            // From API level 10 the insecure RFCOMM variant replaces the socket
                            // created just above.
                            if(Integer.parseInt(Build.VERSION.SDK) >= 10){
                                mBTHSocket = bluetoothDevice.createInsecureRfcommSocketToServiceRecord(MY_UUID);
                            }else{
                                mBTHSocket = bluetoothDevice.createRfcommSocketToServiceRecord(MY_UUID);
                            }
                            // Opened with the same UUID and closed in finally together with the
                            // client socket.
                            mBThServer = myBluetoothAdapter.listenUsingRfcommWithServiceRecord("myServerSocket",MY_UUID);

                            // connect() blocks until it connects or throws. A failure reports code
                            // -1 and ends the call.
                            mBTHSocket.connect();
                            mmInStream = mBTHSocket.getInputStream();
                            mmOutStream = mBTHSocket.getOutputStream();

                        } catch (IOException e) {
                            // The finally block still closes the socket if it was created before
                            // the failure.
                            errorJsonBack(1);
                            return;
                        }
                        if (mmInStream == null || mmInStream == null) {
                            errorJsonBack(2);
                            return;
                        }
                        break;
                    }
                }
            }
            if (mmInStream == null || mmOutStream == null) {
                errorJsonBack(3);
                return;
            }
            //最多读卡14次，若读卡成功，退出循环
            //若读卡失败，继续读卡过程。
            int j = 15;
            // j starts at 15 and the loop needs j > 1, so there are 14 attempts; a success sets j
            // to 0 to stop after the pause.
            while (j>1)
            {
                try {
                    ReadCard();
                    j--;
                    if(Readflage > 0){
                        BluetoothData datas = new BluetoothData();
                        PersonalInformation pinfo = new PersonalInformation();
                        pinfo.setName(decodeInfo[0]);
                        pinfo.setSex(decodeInfo[1]);
                        pinfo.setNation(decodeInfo[2]);
                        pinfo.setBirthDate(decodeInfo[3]);
                        pinfo.setAddress(decodeInfo[4]);
                        pinfo.setCard(decodeInfo[5]);
                        pinfo.setIssuingAuthority(decodeInfo[6]);
                        pinfo.setTermOfValidity(decodeInfo[7] + "-" + decodeInfo[8]);
                        datas.setData(pinfo);
                        datas.setCode(0);
                        datas.setMessage("success");
                        if (mcallback != null){
                            mcallback.onBlueToothIDCardSet(new Gson().toJson(datas));
                        }
                        j = 0;
                    }else{
                        // Maps the flag to an error type: -2 to 3, -3 and -4 to 4, -5 to 5, -99 to
                        // 6. The caller can receive one error per failed attempt.
                        if(Readflage == -2)
                            errorJsonBack(3);
                        if(Readflage == -3 || Readflage == -4)
                            errorJsonBack(4);
                        if(Readflage == -5)
                            errorJsonBack(5);
                        if(Readflage == -99)
                            errorJsonBack(6);
                    }
                    // A 100 ms pause between attempts; an interrupt here reports type 7 and ends
                    // the loop.
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    errorJsonBack(7);
                    break;
                }
            }
        }
        catch (Exception ex)
        {
            // failures are reported; the connection is closed below
            errorJsonBack(6);
        }
        finally
        {
            // Streams, socket and server socket are closed whenever a socket was created.
            if (mBTHSocket != null)
            {
                try
                {
                    // An IOException from an earlier close skips the closes after it.
                    if (mmOutStream != null) mmOutStream.close();
                    if (mmInStream != null) mmInStream.close();
                    mBTHSocket.close();
                    if (mBThServer != null) mBThServer.close();

                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads what has arrived, waiting 500 ms more if nothing has; returns the length read, or k
     * when still nothing has arrived.
     */
    private int readAvailable(byte[] readData, int k) throws IOException, InterruptedException {
        // For example, with nothing available it waits 500 ms once, and if still nothing has
        // arrived the caller's previous length comes back.
        if (mmInStream.available() <= 0) {
            Thread.sleep(500);
            if (mmInStream.available() <= 0) {
                return k;
            }
        }
        // One read of at most 1500 bytes; a return of -1 at end of stream makes append copy
        // nothing.
        return mmInStream.read(readData);
    }

    /**
     * Copies the first k bytes of readData into the shared recData at m; returns the new length.
     */
    private static int append(byte[] readData, int k, int m) {
        // m advances once per byte, so the return value is the old m plus k when k is positive.
        for (int j = 0; j < k; j++) {
            PersonalInformationUtils.recData[m++] = readData[j];
        }
        return m;
    }

    /** Messages of error types 1 to 7, sent with code -type. */
    private static final String[] ERROR_MESSAGES = {"设备连接异常！", "设备连接失败！", "蓝牙连接异常！",
            "无卡或卡片已读过！", "读卡失败！", "操作异常！", "读取身份证数据异常！"};

    /**
     * Type 4, for example, gives code -4 and the fourth message; a type outside 1 to 7 sends a
     * BluetoothData with neither code nor message set.
     */
    private void errorJsonBack(int errortype){
        BluetoothData data = new BluetoothData();
        if (errortype >= 1 && errortype <= ERROR_MESSAGES.length) {
            data.setCode(-errortype);
            data.setMessage(ERROR_MESSAGES[errortype - 1]);
        }
        if (mcallback != null){
            mcallback.onBlueToothIDCardSet(new Gson().toJson(data));
        }
    }
}
