/*
 * Converts between whitespace-separated hex text and bytes, and back with a chosen separator.
 * toHexString puts the separator only between bytes, so no trailing separator is added.
 */
package com.selverio.bluetoothpic.utils;

/**
 * 十六进制文本与字节的互换（文本以空格分隔，如 "AA 55 0F "）
 */
public class Convert {

	public static class ConvertException extends Exception {
		public ConvertException(String message) {
			super(message);
		}
	}

	/**
	 * "AA 55 0F" 转字节；空白分隔、可有尾随空格，非十六进制时抛出 ConvertException
	 */
	public static byte[] toByteArray(String hex) throws ConvertException {
		// A null input is rejected with ConvertException, while blank text gives an empty array.
		if (hex == null) {
			throw new ConvertException("null");
		}
		String trimmed = hex.trim();
		if (trimmed.isEmpty()) {
			return new byte[0];
		}
		String[] parts = trimmed.split("\\s+");
		byte[] bytes = new byte[parts.length];
		for (int i = 0; i < parts.length; i++) {
			// Longer tokens are rejected first, because parseInt would accept "100" and the byte
			// cast would wrap it silently.
			if (parts[i].length() > 2) {
				throw new ConvertException("not a byte: " + parts[i]);
			}
			try {
				// Values 0x80 to 0xFF become negative bytes; for example "AA" gives -86.
				bytes[i] = (byte) Integer.parseInt(parts[i], 16);
			} catch (NumberFormatException e) {
				throw new ConvertException("not a byte: " + parts[i]);
			}
		}
		return bytes;
	}

	public static String toHexString(byte[] data, int offset, int length, String separator) {
		StringBuilder sb = new StringBuilder();
		// The loop also stops at the array end, so an over-long length is clipped instead of
		// throwing; output is uppercase, so "aa" read in comes back as "AA".
		for (int i = offset; i < offset + length && i < data.length; i++) {
			if (i > offset) {
				sb.append(separator);
			}
			sb.append(String.format("%02X", data[i] & 0xff));
		}
		return sb.toString();
	}

	/**
	 * Covers the whole array; a null array throws NullPointerException.
	 */
	public static String toHexString(byte[] data, String separator) {
		return toHexString(data, 0, data.length, separator);
	}
}
