/*
 * Keeps fixed command frames and a receive buffer as public static byte arrays, next to two
 * independent helpers: a lookup from a numeric code to a Chinese label, and a reader that drains
 * an InputStream into one String. The arrays are mutable and shared by every caller, so any write
 * into one of them is seen everywhere it is used. Neither helper reads or writes the arrays.
 */
package com.selverio.bluetoothpic.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PersonalInformationUtils {
    /**
     * Single 1500-byte array created once at class load and shared by all code that references it;
     * its size caps how much can be held in it at one time.
     */
    public static byte[] recData= new byte[1500];
    /**
     * All six command arrays begin with the same five bytes; the first four are ten bytes long,
     * while cmd_sleep and cmd_weak are nine.
     */
    public static byte[] cmd_SAM = new byte[] {(byte)0xaa,(byte)0xaa, (byte)0xaa, (byte)0x96, (byte)0x69 , (byte)0x00 ,(byte)0x03 ,(byte)0x12 ,(byte)0xff, (byte)0xee};
    public static byte[] cmd_find= new byte[] {(byte)0xaa,(byte)0xaa, (byte)0xaa, (byte)0x96, (byte)0x69 , (byte)0x00 ,(byte)0x03 ,(byte)0x20 ,(byte)0x01, (byte)0x22};
    public static byte[] cmd_selt= new byte[] {(byte)0xaa,(byte)0xaa, (byte)0xaa, (byte)0x96, (byte)0x69 , (byte)0x00 ,(byte)0x03 ,(byte)0x20 ,(byte)0x02, (byte)0x21};
    public static byte[] cmd_read= new byte[] {(byte)0xaa,(byte)0xaa, (byte)0xaa, (byte)0x96, (byte)0x69 , (byte)0x00 ,(byte)0x03 ,(byte)0x30 ,(byte)0x01, (byte)0x32};
    public static byte[] cmd_sleep= new byte[] {(byte)0xaa,(byte)0xaa, (byte)0xaa, (byte)0x96, (byte)0x69 , (byte)0x00 ,(byte)0x02 ,(byte)0x00 ,(byte)0x02};
    public static byte[] cmd_weak= new byte[] {(byte)0xaa,(byte)0xaa, (byte)0xaa, (byte)0x96, (byte)0x69 , (byte)0x00 ,(byte)0x02 ,(byte)0x01 ,(byte)0x3};
    /**
     * Maps codes 1 to 56, 97 and 98 to a label; every other value, including 0, negatives and 57
     * to 96, falls through the switch and yields the initial empty string, so callers cannot tell
     * an unknown code from a missing one. Example: decodeNation(1) returns "汉", decodeNation(99)
     * returns "".
     */
    public static String decodeNation(int code){
        String result = "";
        switch (code){
            case 1:
                result = "汉";
                break;
            case 2:
                result = "蒙古";
                break;
            case 3:
                result = "回";
                break;
            case 4:
                result = "藏";
                break;
            case 5:
                result = "维吾尔";
                break;
            case 6:
                result = "苗";
                break;
            case 7:
                result = "彝";
                break;
            case 8:
                result = "壮";
                break;
            case 9:
                result = "布依";
                break;
            case 10:
                result ="朝鲜";
                break;
            case 11:
                result = "满";
                break;
            case 12:
                result = "侗";
                break;
            case 13:
                result = "瑶";
                break;
            case 14:
                result = "白";
                break;
            case 15:
                result =  "土家";
                break;
            case 16:
                result = "哈尼";
                break;
            case 17:
                result = "哈萨克";
                break;
            case 18:
                result = "傣";
                break;
            case 19:
                result =  "黎";
                break;
            case 20:
                result ="傈僳";
                break;
            case 21:
                result = "佤";
                break;
            case 22:
                result = "畲";
                break;
            case 23:
                result = "高山";
                break;
            case 24:
                result = "拉祜";
                break;
            case 25:
                result =  "水";
                break;
            case 26:
                result =  "东乡";
                break;
            case 27:
                result =  "纳西";
                break;
            case 28:
                result = "景颇";
                break;
            case 29:
                result = "柯尔克孜";
                break;
            case 30:
                result =  "土";
                break;
            case 31:
                result = "达斡尔";
                break;
            case 32:
                result = "仫佬";
                break;
            case 33:
                result = "羌";
                break;
            case 34:
                result = "布朗";
                break;
            case 35:
                result = "撒拉";
                break;
            case 36:
                result = "毛南";
                break;
            case 37:
                result =  "仡佬";
                break;
            case 38:
                result = "锡伯";
                break;
            case 39:
                result =  "阿昌";
                break;
            case 40:
                result =  "普米";
                break;
            case 41:
                result =  "塔吉克";
                break;
            case 42:
                result =  "怒";
                break;
            case 43:
                result =  "乌孜别克";
                break;
            case 44:
                result =  "俄罗斯";
                break;
            case 45:
                result =  "鄂温克";
                break;
            case 46:
                result =  "德昂";
                break;
            case 47:
                result =  "保安";
                break;
            case 48:
                result =  "裕固";
                break;
            case 49:
                result = "京";
                break;
            case 50:
                result =  "塔塔尔";
                break;
            case 51:
                result =  "独龙";
                break;
            case 52:
                result =  "鄂伦春";
                break;
            case 53:
                result =  "赫哲";
                break;
            case 54:
                result =  "门巴";
                break;
            case 55:
                result =  "珞巴";
                break;
            case 56:
                result =  "基诺";
                break;
            // Codes jump from 56 straight to 97; values in between have no case.
            case 97:
                result = "其他";
                break;
            case 98:
                result = "外国血统中国籍人士";
                break;
        }
        return result;
    }

    /**
     * Instance method, so a PersonalInformationUtils object is needed to call it. It reads until
     * readLine returns null, which blocks until the stream ends; an empty stream gives "".
     */
    public String convertStreamToString(InputStream is) {
        // InputStreamReader without a charset uses the platform default, so multi-byte text must
        // be in that encoding to come back intact.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = "";
        try {
            while ((line = reader.readLine()) != null) {
                // readLine strips "\n", "\r" or "\r\n" and one "\n" is appended per line, so line
                // endings are normalized and the result ends with "\n" whenever the stream held
                // any text; "a\r\nb" becomes "a\nb\n".
                sb.append((line + "\n"));
            }
        } catch (IOException e) {
            // A read failure is rethrown unchecked, so callers get no partial text; the finally
            // block still runs first and closes the stream.
            throw new RuntimeException(e);
        } finally {
            try {
                // Closes the caller's stream whether reading succeeded or not, so it cannot be
                // reused afterwards; a failure on close is only printed and the text already read
                // is still returned.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
