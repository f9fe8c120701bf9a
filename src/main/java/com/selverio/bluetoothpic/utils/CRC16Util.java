/*
 * Works MSB-first, with no reflection and no final XOR. ASCII "123456789" gives 0x29B1, and an
 * empty array returns 0xFFFF.
 */
package com.selverio.bluetoothpic.utils;

/**
 * CRC-16/CCITT（多项式 0x1021，初值 0xFFFF）
 */
public class CRC16Util {

	public static int calcCrc16(byte[] data) {
		int crc = 0xffff;
		for (byte b : data) {
			crc ^= (b & 0xff) << 8;
			for (int i = 0; i < 8; i++) {
				crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xffff : (crc << 1) & 0xffff;
			}
		}
		return crc;
	}
}
