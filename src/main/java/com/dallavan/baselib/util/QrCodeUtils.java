/*
 * Encodes text with ZXing's MultiFormatWriter as a QR code or a Code 128 barcode. It then copies
 * the bit matrix into a black-and-white ARGB bitmap, pixel by pixel.
 */
package com.dallavan.baselib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码 / 条形码图片（ZXing）
 */
public class QrCodeUtils {

    /**
     * @param qrCode true 生成二维码，false 生成 Code 128 条形码
     * @return 内容无法编码时返回 null
     */
    public static Bitmap createCode(Context context, String content, int width, int height, boolean qrCode) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // The quiet-zone margin is one module for QR codes and none for the barcode.
        hints.put(EncodeHintType.MARGIN, qrCode ? 1 : 0);
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(content, qrCode ? BarcodeFormat.QR_CODE : BarcodeFormat.CODE_128,
                    width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        // The bitmap takes the matrix size, which can exceed the requested width and height when
        // the code needs more room.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
