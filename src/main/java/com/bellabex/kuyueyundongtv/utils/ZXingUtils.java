/*
 * Builds a black-on-white QR code Bitmap from a string with ZXing. The text is encoded into a
 * BitMatrix of the requested size, and each cell is mapped to one ARGB pixel. The pixel array is
 * then copied into a new Bitmap. Null or empty input and encoding errors return null.
 */
package com.bellabex.kuyueyundongtv.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class ZXingUtils {
    /**
     *
     * @param url 二维码的含有的信息
     * @param width 二维码宽度
     * @param height 二维码高度
     * */
    public static Bitmap createQRImage(String url, final int width, final int height)
    {
        try {
            // 判断URL合法性
            if (url == null || "".equals(url) || url.length() < 1) {
                // Returns before ZXing is called, so callers must handle a null bitmap.
                return null;
            }
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            // UTF-8 hint so characters outside ZXing's default ISO-8859-1 are encoded correctly.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            QRCodeWriter writer = new QRCodeWriter();
            // The loops below read only the first width × height cells of the matrix.
            BitMatrix bitMatrix = writer.encode(url, BarcodeFormat.QR_CODE, width, height, hints);
            // Row-major packing: pixel (x, y) sits at y * width + x; with width 200, (5, 2) goes
            // to index 405.
            int[] pixels = new int[width * height];
            // 下面这里按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {

                    if (bitMatrix.get(x, y)) {
                        // A set cell becomes opaque black and a clear cell opaque white.
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }

            // 生成二维码图片的格式，使用ARGB_8888
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride equals width because the pixel rows are packed with no padding.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            // The error is only logged; control falls through to return null.
            e.printStackTrace();
        }
        return null;
    }
}
