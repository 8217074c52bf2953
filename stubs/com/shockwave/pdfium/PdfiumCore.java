// Stand-in for Pdfium (native only, no desktop JVM build): opens PDFs, measures and renders their pages into Bitmaps by handing on to PDFBox (org.apache.pdfbox:pdfbox).
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

public class PdfiumCore {
    /** Page sizes are given in pixels at this density (PDF points are 1/72 inch). */
    private final int mDpi;

    public PdfiumCore(Context context) {
        mDpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Reads the whole file; throws IOException when it is no PDF or the password is wrong. The
     * document owns fd from then on and closeDocument closes it.
     */
    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        PDDocument document = PDDocument.load(new FileInputStream(fd.getFileDescriptor()), password == null ? "" : password);
        return new PdfDocument(document, fd);
    }

    public int getPageCount(PdfDocument doc) {
        return doc.mDocument.getNumberOfPages();
    }

    /** Checks that the pages exist and returns their handles (the page indexes). */
    public long[] openPage(PdfDocument doc, int fromIndex, int toIndex) {
        long[] pages = new long[Math.max(0, toIndex - fromIndex + 1)];
        for (int i = 0; i < pages.length; i++) {
            doc.mDocument.getPage(fromIndex + i);
            pages[i] = fromIndex + i;
        }
        return pages;
    }

    public Size getPageSize(PdfDocument doc, int index) {
        float[] points = pageSizeInPoints(doc, index);
        return new Size(Math.round(points[0] * mDpi / 72f), Math.round(points[1] * mDpi / 72f));
    }

    /**
     * Draws the page, scaled to drawSizeX x drawSizeY with its top left corner at (startX, startY),
     * on white paper into the bitmap; the bitmap outside that area keeps its pixels.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        Graphics2D graphics = image.createGraphics();
        try {
            // The renderer also clears the page area with the background colour.
            graphics.setBackground(Color.WHITE);
            graphics.clearRect(startX, startY, drawSizeX, drawSizeY);
            graphics.clipRect(startX, startY, drawSizeX, drawSizeY);
            graphics.translate(startX, startY);
            synchronized (doc) {
                float[] points = pageSizeInPoints(doc, pageIndex);
                doc.mRenderer.renderPageToGraphics(pageIndex, graphics, drawSizeX / points[0], drawSizeY / points[1]);
            }
        } catch (IOException e) {
            throw new IllegalStateException("page " + pageIndex + " cannot be rendered", e);
        } finally {
            graphics.dispose();
        }
        image.getRGB(0, 0, width, height, pixels, 0, width);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    public void closeDocument(PdfDocument doc) {
        synchronized (doc) {
            try {
                doc.mDocument.close();
                doc.mFileDescriptor.close();
            } catch (IOException e) {
                // Closing only frees memory; nothing is lost.
            }
        }
    }

    /** Width and height of the page as shown, in points: the crop box, turned by the page's rotation. */
    private static float[] pageSizeInPoints(PdfDocument doc, int index) {
        PDPage page = doc.mDocument.getPage(index);
        PDRectangle box = page.getCropBox();
        boolean turned = page.getRotation() % 180 != 0;
        return turned ? new float[]{box.getHeight(), box.getWidth()} : new float[]{box.getWidth(), box.getHeight()};
    }
}
