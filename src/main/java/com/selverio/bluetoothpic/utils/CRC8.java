/*
 * Works MSB-first with no final XOR. ASCII "123456789" gives 0xF4, and an empty array gives 0.
 */
package com.selverio.bluetoothpic.utils;

/**
 * CRC-8（多项式 0x07，初值 0）
 */
public class CRC8 {

	public static int compute(byte[] data) {
		int crc = 0;
		for (byte b : data) {
			crc ^= b & 0xff;
			for (int i = 0; i < 8; i++) {
				crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xff : (crc << 1) & 0xff;
			}
		}
		return crc;
	}
}
