/*
 * Draws QR codes and CODE_128 barcodes into Android bitmaps with ZXing. Both QR methods encode to
 * a BitMatrix, copy it into a row-major array of black and white pixels and can pass the bitmap to
 * addLogo, which overlays a logo scaled to a sixth of the code width at the centre; the file
 * variant also writes a JPEG. creatBarcode joins the bars from encodeAsBitmap with a TextView
 * snapshot of the text from creatCodeBitmap through mixtureBitmap.
 */
package com.almelia.news.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.almelia.news.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * 二维码帮助类
 */
public class TwoCodeUtils {


    /**
     * @param content   扫描二维码之后访问的资源路径
     * @param widthPix  图片宽度
     * @param heightPix 图片高度
     * @param logoBm    二维码中心的Logo图标（可以为null）
     * @param filePath  存放在本地的路径
     * @return 生成二维码及保存文件是否成功
     */
    public static boolean createQRImage(String content, int widthPix, int heightPix, Bitmap logoBm, String filePath) {
        try {
            // Null or empty content returns false before any file is opened, so a file already at
            // filePath is left alone.
            if (content == null || "".equals(content)) {
                return false;
            }
            // 配置参数
            Map<EncodeHintType, Object> hashMap = new HashMap<>();
            hashMap.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H lets the code survive the largest share of damaged modules, which leaves
            // room for a logo covering the centre.
            hashMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // Quiet zone of 2 modules around the code, drawn inside the requested size.
            hashMap.put(EncodeHintType.MARGIN, 2);

            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hashMap);
            // One int per pixel, row by row: for 300 by 300, the pixel at x 5, y 2 goes to index
            // 300 * 2 + 5 = 605.
            int[] pixels = new int[widthPix * heightPix];
            int blackColor = 0xff000000;
            int whiteColor = 0xffffffff;
            //黑の部分二维码コード作成.
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (matrix.get(x, y)) {
                        pixels[widthPix * y + x] = blackColor;
                    } else {
                        pixels[widthPix * y + x] = whiteColor;
                    }
                }
            }
            Bitmap qrBm = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            qrBm.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            if (logoBm != null) {
                qrBm = addLogo(qrBm, logoBm);
            }
            // addLogo returns null for a zero-sized code or a drawing failure, and no file is
            // written then.
            if (qrBm == null) {
                return false;
            }
            // try-with-resources closes the stream on return and on error; JPEG has no alpha,
            // which these opaque pixels do not need.
            try (FileOutputStream out = new FileOutputStream(filePath)) {
                return qrBm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        } catch (WriterException | IOException e) {
            // Encoding and file errors print a stack trace and fall through to false; other
            // runtime exceptions propagate to the caller.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 在二维码中间添加Logo图案
     */
    private static Bitmap addLogo(Bitmap qrBm, Bitmap logoBm) {
        // A null or zero-sized code gives null; a missing or zero-sized logo returns the code
        // untouched.
        if (qrBm == null) {
            return null;
        }
        if (logoBm == null) {
            return qrBm;
        }
        //获取图片的宽高
        int qrWidth = qrBm.getWidth();
        int qrHeight = qrBm.getHeight();
        int logoWidth = logoBm.getWidth();
        int logoHeight = logoBm.getHeight();
        if (qrWidth == 0 || qrHeight == 0) {
            return null;
        }
        if (logoWidth == 0 || logoHeight == 0) {
            return qrBm;
        }
        //logo宽度缩放为二维码宽度的1/6
        float scaleFactor = qrWidth * 1.0f / 6 / logoWidth;
        Bitmap bitmap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(qrBm, 0, 0, null);
            // Scaling around the centre and then drawing the logo at its unscaled centred offset
            // keeps the scaled logo centred, because the logo's centre sits on the pivot, which
            // scaling does not move.
            canvas.scale(scaleFactor, scaleFactor, qrWidth / 2, qrHeight / 2);
            canvas.drawBitmap(logoBm, (qrWidth - logoWidth) / 2, (qrHeight - logoHeight) / 2, null);
            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            // A drawing error yields null, which the file-writing createQRImage treats as failure
            // and this overload returns as is.
            bitmap = null;
            e.getStackTrace();
        }
        return bitmap;
    }


    /**
     * 生成二维码图片
     *
     * @param str    二维码网址
     * @param width  宽
     * @param height 长
     * @return 二维码图片
     */
    public static Bitmap createQRImage(Context ctx, String str, int width, int height) {
        try {
            // Null or empty text returns null without encoding.
            if (str == null || "".equals(str) || str.length() < 1) {
                return null;
            }

            // 配置参数
            Hashtable<EncodeHintType, Object> hashtable = new Hashtable<>();
            hashtable.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // No ERROR_CORRECTION hint is given, so ZXing uses its default level, and the margin
            // is 1 module instead of 2.
            hashtable.put(EncodeHintType.MARGIN, 1);
            // 生成二维码矩阵信息
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix matrix = writer.encode(str, BarcodeFormat.QR_CODE, width, height, hashtable);

            // 定义数组长度为矩阵高度*矩阵宽度，用于记录矩阵中像素信息
            int[] pixels = new int[width * height];
            int blackColor = 0xff000000;
            int whiteColor = 0xffffffff;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        // 记录黑块信息
                        pixels[width * y + x] = blackColor;
                    } else {
                        pixels[width * y + x] = whiteColor;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            // The app launcher icon is the logo in this overload; if decoding yields null the
            // plain code is returned.
            Bitmap logo = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launcher);
            return logo != null ? addLogo(bitmap, logo) : bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 创建条形码。
     *
     * @param context    上下文信息。
     * @param str        条形码的内容。
     * @param width      条形码的宽度。
     * @param height     条形码的高度。
     * @param isTextInfo 如果为true，条形码就包含内容信息，否则值包含条形，不包含内容信息。
     * @return 条形码图片。
     */
    public static Bitmap creatBarcode(Context context, String str, int width,
                                      int height, boolean isTextInfo) {
        // ZXing may return a matrix wider than requested when the content needs it, and
        // encodeAsBitmap sizes the bitmap by the matrix.
        Bitmap bitmap = encodeAsBitmap(str, BarcodeFormat.CODE_128, width,
                height);
        if (isTextInfo) {
            // The caption is 40 px wider than the requested width and sits at x 0 just below the
            // bars. Example: width 300 gives a 340 px caption under bars drawn from x 20 to x 320
            // by mixtureBitmap.
            Bitmap secondBitmap = creatCodeBitmap(str, width + 40, height,
                    context);
            bitmap = mixtureBitmap(bitmap, secondBitmap, new PointF(0,
                    (float) height));
        }
        return bitmap;
    }

    /**
     * @param contents
     * @param format
     * @param desiredWidth
     * @param desiredHeight
     * @return Bitmap
     * @Description: 创建条形码。
     */
    protected static Bitmap encodeAsBitmap(String contents, BarcodeFormat format,
                                        int desiredWidth, int desiredHeight) {
        final int WHITE = 0xFFFFFFFF;
        final int BLACK = 0xFF000000;

        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result = null;
        try {
            // Null hints leave every option at ZXing's defaults.
            result = writer.encode(contents, format, desiredWidth,
                    desiredHeight, null);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // offset is where row y starts in the row-major array.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * @param str
     * @param w
     * @param h
     * @param context
     * @return Bitmap
     * @Description: 创建条形码文字说明。
     */
    protected static Bitmap creatCodeBitmap(String str, int w, int h, Context context) {
        // The TextView is never attached to a window, so it is measured and laid out by hand
        // before its drawing cache is built; without layout it would have zero size.
        TextView tv = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(layoutParams);
        tv.setText(str);
        // setHeight and setWidth fix both the minimum and maximum size, so measuring with
        // UNSPECIFIED still yields w by h.
        tv.setHeight(h);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setWidth(w);
        tv.setDrawingCacheEnabled(true);
        tv.setTextColor(Color.BLACK);
        tv.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));
        tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());

        tv.buildDrawingCache();
        return tv.getDrawingCache();
    }


    /**
     * @param first
     * @param second
     * @param fromPoint 第二个图片的位置
     * @return Bitmap
     * @Description: 这里组合image与Text时 要做好他们布局时的尺寸精度。 其中fromPoint以生成的条形码图片为基础。
     */

    protected static Bitmap mixtureBitmap(Bitmap first, Bitmap second,
                                       PointF fromPoint) {
        // Any null argument gives null, and creatBarcode then returns null too.
        if (first == null || second == null || fromPoint == null) {
            return null;
        }
        int marginW = 20;
        // Width fits the wider of the barcode shifted by the 20 px margin and the second image.
        // Height stacks both images. ARGB_4444 stores fewer bits per colour than ARGB_8888.
        Bitmap newBitmap = Bitmap.createBitmap(Math.max(first.getWidth() + marginW, second.getWidth()),
                first.getHeight() + second.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas cv = new Canvas(newBitmap);
        // The bars' 20 px shift is fixed here; only the second image follows fromPoint.
        cv.drawBitmap(first, marginW, 0, null);
        cv.drawBitmap(second, fromPoint.x, fromPoint.y, null);
        cv.save();
        cv.restore();
        return newBitmap;
    }
}
