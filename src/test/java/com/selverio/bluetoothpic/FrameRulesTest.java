/*
 * Plain JUnit checks of the device byte helpers. They cover frame decoding chosen by device name,
 * with its checksum rule, hex text formatting and parsing, and the trailing CRC-8 on one device
 * command. Frames are built with BleDevice.bytes, and their checksums are computed inline.
 */
package com.selverio.bluetoothpic;

import static com.dallavan.host.device.BleDevice.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.selverio.bluetoothpic.utils.Convert;
import com.selverio.bluetoothpic.utils.DataUtil;
import com.selverio.bluetoothpic.utils.Utils;

import org.junit.Test;

public class FrameRulesTest {

    @Test
    public void framesDecodeWhenTheirChecksumHolds() {
        // The checksum is the low byte of the sum of the bytes after the 0xFA header:
        // (2+128+82+75) & 0xff = 287 & 0xff = 31.
        byte[] bp = bytes(0xFA, 0x02, 128, 82, 75, (0x02 + 128 + 82 + 75) & 0xff);
        assertEquals("收缩压:128,舒张压:82,脉搏:75", DataUtil.getResults("BP:HC-503B", bp, bp.length));
        // Raising the checksum to 32 breaks the rule, and the frame then decodes to an empty
        // string, not an exception.
        bp[5]++;
        assertEquals("", DataUtil.getResults("BP:HC-503B", bp, bp.length));

        byte[] heat = bytes(0xA5, 0x02, 0x01, 0x6F, 0x00, 0xFA, (0x02 + 0x01 + 0x6F + 0xFA) & 0xff);
        assertEquals("体温:36.7,环境温度:25.0", DataUtil.getResults("MEDXING-IRT", heat, heat.length));
        // A three-byte frame without a checksum reports READY instead of a reading.
        assertEquals("READY", DataUtil.getResults("MEDXING-IRT", bytes(0xA5, 0x01, 0x01), 3));

        // Here the sum covers the non-zero bytes from index 4 to 9: 220+230+5+220+3 = 678, and 678
        // & 0xff = 166.
        byte[] fat = bytes(0xAA, 0xAA, 0xEE, 0x00, 0xDC, 0x00, 0xE6, 0x05, 0xDC, 3, (0xDC + 0xE6 + 0x05 + 0xDC + 3) & 0xff, 0x55);
        assertEquals("{\"fatcontnet\":\"22.0\",\"BMI\":\"23.0\",\"metabolism\":\"1500\",\"bodytype\":\"3\"}",
                DataUtil.getResults("FAT:HC-301B", fat, fat.length));
        // Passing one byte less, which drops the trailing 0x55, is enough to reject the frame.
        assertEquals("", DataUtil.getResults("FAT:HC-301B", fat, fat.length - 1));
    }

    @Test
    public void hexTextRoundTrips() throws Exception {
        byte[] data = bytes(0xAA, 0x55, 0x0F);
        // Each byte becomes two upper-case hex digits followed by a space, including after the
        // last byte, and toByteArray accepts that form back.
        assertEquals("AA 55 0F ", Utils.byteArrayToString(data));
        assertArrayEquals(data, Convert.toByteArray(Utils.byteArrayToString(data)));
        try {
            Convert.toByteArray("AA ZZ");
            throw new AssertionError("bad hex was accepted");
        } catch (Convert.ConvertException expected) {
            // bad hex is refused
        }
    }

    @Test
    public void keRuiKangCommandEndsWithItsCrc8() {
        byte[] command = Utils.getKeRuiComComm();
        assertEquals(8, command.length);
        // CRC-8 (poly 0x07) of AA 55 0F 03 84 01 E0
        int crc = 0;
        for (int i = 0; i < 7; i++) {
            // The & 0xff on the byte undoes Java's sign extension; the & 0xff after each left
            // shift keeps crc within 8 bits.
            crc ^= command[i] & 0xff;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xff : (crc << 1) & 0xff;
            }
        }
        assertEquals(crc, command[7] & 0xff);
    }
}
