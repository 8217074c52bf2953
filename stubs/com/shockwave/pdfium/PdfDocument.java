// Stand-in for Pdfium (native only, no desktop JVM build): an open PDF, held by PDFBox.
package com.shockwave.pdfium;

import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PdfDocument {
    final PDDocument mDocument;
    final PDFRenderer mRenderer;
    final ParcelFileDescriptor mFileDescriptor;

    PdfDocument(PDDocument document, ParcelFileDescriptor fileDescriptor) {
        mDocument = document;
        mRenderer = new PDFRenderer(document);
        mFileDescriptor = fileDescriptor;
    }
}
