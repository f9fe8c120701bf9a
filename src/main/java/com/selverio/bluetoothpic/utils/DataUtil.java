package com.selverio.bluetoothpic.utils;

import java.nio.charset.Charset;

/**
 * 设备数据帧的解码与命令表。帧 = 帧头 + 类型 + 数据 + 校验（帧头之后各字节之和的低 8 位）：
 * <ul>
 * <li>BP:HC-503B 血压  FA 02 收缩压 舒张压 脉搏 校验 → "收缩压:S,舒张压:D,脉搏:P"</li>
 * <li>SPO2 血氧       FB 01 饱和度 脉率 校验 → "血氧:x,脉率:y"</li>
 * <li>BG:HC-601B 血糖  FC 01 值×10(高) 值×10(低) 校验 → "血糖:x"</li>
 * <li>MEDXING-IRT 红外体温 A5 01 校验 → "READY"；A5 02 体温×10(高,低) 环境×10(高,低) 校验 → "体温:x,环境温度:y"</li>
 * <li>FAT:HC-301B 体脂 AA AA EE 脂肪×10(高,低) BMI×10(高,低) 代谢(高,低) 体型 校验 55 → HC 的 JSON</li>
 * </ul>
 * 帧头或校验不符时返回 ""；其余键按文本（GBK）读出。
 */
public class DataUtil {

	/** 收到 READY 后的应答 "OK" */
	public static final byte[] _command_tok = {0x4F, 0x4B};
	/** 请求 4 号记录 */
	public static final byte[] _command_4r = {0x52, 0x04};

	/**
	 * 命令名对应的命令字节
	 */
	public static byte[] getCommands(String name) {
		if ("使能发参数".equals(name)) {
			return new byte[]{(byte) 0xAA, 0x01, 0x01};
		} else if ("WL-1测试".equals(name)) {
			return new byte[]{(byte) 0xAA, 0x02, 0x02};
		} else if ("倍泰血压数据".equals(name)) {
			return new byte[]{(byte) 0xAA, 0x03, 0x03};
		}
		return new byte[0];
	}

	public static String getResults(String key, byte[] buf, int len) {
		if ("BP:HC-503B".equals(key)) {
			int[] v = frame(buf, len, 0xFA, 0x02, 3);
			return v == null ? "" : "收缩压:" + v[0] + ",舒张压:" + v[1] + ",脉搏:" + v[2];
		} else if ("SPO2".equals(key)) {
			int[] v = frame(buf, len, 0xFB, 0x01, 2);
			return v == null ? "" : "血氧:" + v[0] + ",脉率:" + v[1];
		} else if ("BG:HC-601B".equals(key)) {
			int[] v = frame(buf, len, 0xFC, 0x01, 2);
			return v == null ? "" : "血糖:" + tenth((v[0] << 8) | v[1]);
		} else if ("MEDXING-IRT".equals(key)) {
			if (frame(buf, len, 0xA5, 0x01, 0) != null) {
				return "READY";
			}
			int[] v = frame(buf, len, 0xA5, 0x02, 4);
			return v == null ? "" : "体温:" + tenth((v[0] << 8) | v[1]) + ",环境温度:" + tenth((v[2] << 8) | v[3]);
		} else if ("FAT:HC-301B".equals(key)) {
			return bodyFat(buf, len);
		}
		return new String(buf, 0, Math.min(len, buf.length), Charset.forName("GBK"));
	}

	/**
	 * 读出帧头 head、类型 type 之后的 count 个数据字节；长度、帧头或校验不符时为 null
	 */
	private static int[] frame(byte[] buf, int len, int head, int type, int count) {
		if (buf == null || len != count + 3 || buf.length < len || (buf[0] & 0xff) != head || (buf[1] & 0xff) != type) {
			return null;
		}
		int sum = 0;
		int[] values = new int[count];
		for (int i = 1; i < len - 1; i++) {
			sum += buf[i] & 0xff;
			if (i >= 2) {
				values[i - 2] = buf[i] & 0xff;
			}
		}
		return (sum & 0xff) == (buf[len - 1] & 0xff) ? values : null;
	}

	private static String bodyFat(byte[] buf, int len) {
		if (buf == null || len != 12 || buf.length < len || (buf[0] & 0xff) != 0xAA || (buf[1] & 0xff) != 0xAA
				|| (buf[2] & 0xff) != 0xEE || (buf[11] & 0xff) != 0x55) {
			return "";
		}
		int sum = 0;
		for (int i = 3; i < 10; i++) {
			sum += buf[i] & 0xff;
		}
		if ((sum & 0xff) != (buf[10] & 0xff)) {
			return "";
		}
		return "{\"fatcontnet\":\"" + tenth(word(buf, 3)) + "\",\"BMI\":\"" + tenth(word(buf, 5))
				+ "\",\"metabolism\":\"" + word(buf, 7) + "\",\"bodytype\":\"" + (buf[9] & 0xff) + "\"}";
	}

	private static int word(byte[] buf, int at) {
		return ((buf[at] & 0xff) << 8) | (buf[at + 1] & 0xff);
	}

	private static String tenth(int value) {
		return value / 10 + "." + value % 10;
	}
}
