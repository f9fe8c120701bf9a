/*
 * Collects static helpers around a Bluetooth device protocol: converting bytes to and from hex
 * text, building command frames, pulling text fields out of reply frames, and picking device
 * identifiers and labels. The time-sync frame is built in two steps: getTimeComm writes the
 * current time after a fixed header as hex text, then getEncodeComm wraps those bytes between 7B
 * and 7D with a CRC16 split into nibbles; getComm(1) chains them. Frame builders pass hex text to
 * Convert.toByteArray and, when it throws, print the trace and return the value held before the
 * conversion. getSysDeviceId and getDivInfo need a Context to reach Android services and stored
 * preferences.
 */
package com.selverio.bluetoothpic.utils;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.selverio.android.common.util.DateUtils;
import com.selverio.android.common.util.ListUtils;
import com.selverio.android.common.util.Logger;
import com.selverio.bluetoothpic.preference.Preference;

import java.util.Arrays;
import java.util.Date;

public class Utils {

    /**
     * Masks off sign extension so bytes map to 0..255; (byte)0xFF gives 255 rather than -1.
     */
    public static int byteToInt(byte b){
        return b & 0xff;
    }

    /**
     * 将字节转换为ascii码字符
     * @param b
     * @return
     */
    public static char byteAsciiToChar(int b){
        // Casts the int straight to char, keeping its low 16 bits; a negative int does not land in
        // 0..255.
        return (char)b;
    }

    /**
     * Emits two uppercase hex digits per byte with no separators, padding single digits with a
     * leading zero; {0x0A, 0xFF} gives "0AFF".
     */
    public static String byte2hex(byte[] b) {
        String hs = "";
        String stmp = "";
        for (int n = 0; n < b.length; n++) {
            stmp = (Integer.toHexString(byteToInt(b[n])));
            if (stmp.length() == 1) {
                hs = hs + "0" + stmp;
            } else{
                hs = hs + stmp;
            }
        }
        return hs.toUpperCase();
    }

    /**
     * 字节数组转为以空格分隔的十六进制字符串
     * @param data
     * @return
     */
    public static String byteArrayToString(byte[] data){
        // Each byte becomes two uppercase digits plus a space, so the result keeps a trailing
        // space: {0x7B, 0x01} gives "7B 01 ". %X on a Byte prints its unsigned value, so
        // (byte)0xFF gives "FF".
        if (data == null || data.length == 0)
            return "";
        StringBuilder sb = new StringBuilder(data.length);
        for (byte e : data){
            sb.append(String.format("%02X ", e));
        }
        return sb.toString();
    }

    /**
     * 根据协议生成的byte array
     * @param code
     * @return
     */
    public static byte[] getComm(int code){
        String com = "";
        byte[] bts = new byte[]{};
        switch (code){
            case 1:
                return getEncodeComm(getTimeComm());
            case 2:
                com = "7B 01 10 01 20 77 55 00 00 01 0B 0B 04 7D";
                Logger.log("read sn-"+com);
                break;
            case 5:
                com = "7B 01 10 01 20 66 55 00 00 01 0E 08 08 7D";
                Logger.log("read version-"+com);
                break;
            case 6:
                com = "7B 01 20 01 10 13 55 00 01 01 04 03 07 07 7D";
                Logger.log("read one history data-"+com);
                break;
            case 3:
                com = "7B 01 10 01 20 AA 55 00 00 02 01 0D 08 7D";
                Logger.log("read unit-"+com);
                break;
            case 4:
                com = "7B 01 10 01 20 44 55 00 00 01 04 0F 00 7D";
                Logger.log("read unit-"+com);
                break;
        }
        try {
            bts = Convert.toByteArray(com);
        } catch (Convert.ConvertException e) {
            e.printStackTrace();
        }
        return bts;
    }


    /**
     * 客锐康命令
     * @return
     */
    public static byte[] getKeRuiComComm(){
        // CRC8 over the seven fixed bytes is appended as an eighth byte; Arrays.copyOf zero-fills
        // the new slot before it is overwritten.
        byte[] data = new byte[]{(byte)0xAA, (byte)0x55, (byte)0x0F, (byte)0x03, (byte)0x84, (byte)0x01, (byte)0xE0};
        byte crc = (byte)CRC8.compute(data);
        byte[] arrRet = Arrays.copyOf(data, data.length+1);
        arrRet[arrRet.length -1] = crc;
        return arrRet;
    }

    /**
     * 获取byte数组中的有效信息
     * @param length 1:SN 0:version
     */
    public static String getSNorVersion(String strRecord,int length){
        // strRecord must convert to exactly 30 bytes to yield text; a conversion failure, 10 or
        // fewer bytes, or any other length all give "". The length argument shifts the start: 1
        // reads indices 10 to 24 (15 characters), 0 reads 9 to 24 (16).
        StringBuilder sb = new StringBuilder();
        byte[] temp= new byte[0];
        try {
            temp = Convert.toByteArray(strRecord);
        } catch (Convert.ConvertException e) {
            e.printStackTrace();
        }
        if (ListUtils.isEmpty(temp) || temp.length <= 10)
            return "";
        if (temp.length == 30){
            for (int j = 9 + length;j<25; j++){
                sb.append(Utils.byteAsciiToChar(temp[j]));
            }
        }
        Logger.log((length==0?"Version:":"SN:")+sb.toString());
        return sb.toString();
    }

    /**
     * 获取系统唯一设备id
     * @param context
     * @return
     */
    public static String getSysDeviceId(Context context) {
        // Tries sources in order and keeps the first non-blank one: device ID (also rejected when
        // all zeros), SIM serial, subscriber ID, ANDROID_ID, and finally the current time in
        // milliseconds, which changes over time, so the result is stable only when an earlier
        // source answers.
        String str = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        str = tm.getDeviceId();//IMEI
        if (str == null || str.trim().length() == 0 || str.matches("0+")) {
            //SIM卡的流水号
            str = tm.getSimSerialNumber();
            if (str == null || str.trim().length() == 0) {
                //IMSI
                str = tm.getSubscriberId();
                if (str == null || str.trim().length() == 0) {
                    //ANDROID_ID
                    str = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    if (str == null || str.trim().length() == 0) {
                        //都获取不到时使用当前时间
                        str = String.valueOf(System.currentTimeMillis());
                    }
                }
            }
        }
        return str;
    }


    /**
     * 4：体重 5：体脂 6：腰围 7：身高
     * @param code
     * @return
     */
    public static String getBluetoothName(int code){
        // Codes 1 to 10 and 99 map to labels; anything else returns "". Example: 99 gives "身份证",
        // 11 gives "".
        String name = "";
        switch (code){
            case 1:
                name = "血压";
                break;
            case 2:
                name = "血糖";
                break;
            case 3:
                name = "血氧";
                break;
            case 4:
                name = "体重";
                break;
            case 5:
                name = "体脂";
                break;
            case 6:
                name = "腰围";
                break;
            case 7:
                name = "身高";
                break;
            case 10:
                name = "体温计";
                break;
            case 9:
                name = "计步器";
                break;
            case 8:
                name = "心电";
                break;
            case 99:
                name = "身份证";
                break;
        }
        return name;
    }

    /**
     * 过滤客锐康蓝牙设备
     * @param name
     * @return
     */
    public static boolean filterkeRuiKang(String name){
        // Null or empty names are rejected first; the rest must start with one of three prefixes,
        // compared case-sensitively.
        if (TextUtils.isEmpty(name))
            return false;
//        name PC-60NW-1****
        return (name.startsWith("PC-60NW-1") || name.startsWith("POD")  || name.startsWith("PC-68B"));
    }

    /**
     * 根据操作系统版本过滤蓝牙设备
     * @param device
     * @return
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean checkBleDevice(BluetoothDevice device){
        // getType exists only from API 18, so older systems return false; on newer ones only
        // DEVICE_TYPE_LE passes, so dual-mode devices are rejected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            return device.getType() == BluetoothDevice.DEVICE_TYPE_LE;
        }
        return false;
    }

    /**
     * 客锐康时间初始化
     * @return
     */
    private static byte[] getTimeComm(){
        byte[] b =new byte[]{};
        StringBuilder sb = new StringBuilder();
        sb.append("01 10 01 20 44 66 00 06 ");
        // The six fields are two-digit numbers no larger than 99, each written as two lowercase
        // hex digits; a time of 13:45:30 adds "0d 2d 1e ".
        String[] temp = DateUtils.formatDate(new Date(), "yy:MM:dd:HH:mm:ss").split(":");
        for (String time : temp){
            sb.append(intToHex(Integer.parseInt(time))+" ");
        }
        try {
            b = Convert.toByteArray(sb.toString());
        } catch (Convert.ConvertException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * 客锐康数据格式要求
     * @param b
     * @return
     */
    private static byte[] getEncodeComm(byte[] b){
        // Empty input is returned untouched, so a failed getTimeComm makes getComm(1) return an
        // empty array too.
        if (b.length == 0)
            return b;
        StringBuilder sb = new StringBuilder();
        sb.append("7B ");
        for (byte e : b){
            sb.append(String.format("%02X ", e));
        }
        // The CRC16 is printed as four lowercase hex digits, then each digit becomes its own byte
        // with a zero high nibble, low CRC byte first: "1a2b" gives 02 0B 01 0A.
        String crc16 = String.format("%04x", CRC16Util.calcCrc16(b));
        Logger.log("CRC16 result-"+crc16);
        char[] ccrc16 = crc16.toCharArray();
        sb.append("0").append(ccrc16[2]+" ");
        sb.append("0").append(ccrc16[3]+" ");
        sb.append("0").append(ccrc16[0]+" ");
        sb.append("0").append(ccrc16[1]+" ");
        sb.append("7D");
        // Uppercasing brings the lowercase CRC digits in line with the rest before conversion; if
        // conversion fails, the unwrapped input b is returned.
        String temp = sb.toString().toUpperCase();
        Logger.log("time sync-"+temp);
        System.out.println(temp);
        try {
            b = Convert.toByteArray(temp);
        } catch (Convert.ConvertException e) {
            e.printStackTrace();
        }
        return b;
    }

    public static String getDivInfo(Context context){
        Preference spf = new Preference(context);
        // A new Preference is created on each call; returns whatever is stored under
        // NamingRule.BLUETOOTHDEVICE.
        return spf.getBluetoothInformation(NamingRule.BLUETOOTHDEVICE);
    }


    private static String intToHex(int a){
        // Pads to two lowercase digits, so 9 gives "09"; values above 255 give more digits.
        return String.format("%02x", a);
    }

    public static void main(String[] args){
        // Builds one time-sync frame and discards it; its only visible output is the logging and
        // printing inside getEncodeComm.
        getComm(1);
    }

    @SuppressWarnings("resource")
    public static byte[] hex2byte(byte[] b) {
        if ((b.length % 2) != 0){
            System.out.println("ERROR: 转化失败"+"  le= "+b.length+" b:"+b.toString());
            return null;
        }
        byte[] b2 = new byte[b.length / 2];
        for (int n = 0; n < b.length; n += 2) {
            String item = new String(b, n, 2);
            b2[n / 2] = (byte) Integer.parseInt(item, 16);
        }
        return b2;
    }
}
