package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.File;

/**
 * Stand-in for the MuPDF core (the native PDF renderer of com.artifex.mupdfdemo) that the reader uses.
 * It opens the document with PDFBox on the JVM, renders a page to a java.awt image and copies its
 * pixels into the android Bitmap. Calls are serialized, since a PDFBox document is not thread-safe.
 */
public class MuPDFCore {
    private PDDocument document;
    private PDFRenderer renderer;

    public MuPDFCore(Context context, String path) throws Exception {
        document = PDDocument.load(new File(path));
        renderer = new PDFRenderer(document);
    }

    public synchronized int countPages() {
        return document == null ? 0 : document.getNumberOfPages();
    }

    /** Size of the page in points as displayed, i.e. with its rotation applied. */
    public synchronized PointF getPageSize(int page) {
        PDPage p = document.getPage(page);
        PDRectangle box = p.getCropBox();
        boolean turned = p.getRotation() % 180 != 0;
        return new PointF(turned ? box.getHeight() : box.getWidth(), turned ? box.getWidth() : box.getHeight());
    }

    /** Draws the whole page scaled to the bitmap's width on a white ground. */
    public synchronized void drawPage(Bitmap bm, int page) throws Exception {
        if (document == null) {
            return;
        }
        float scale = bm.getWidth() / getPageSize(page).x;
        BufferedImage image = renderer.renderImage(page, scale, ImageType.RGB);
        int w = Math.min(bm.getWidth(), image.getWidth());
        int h = Math.min(bm.getHeight(), image.getHeight());
        int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
        bm.eraseColor(Color.WHITE);
        bm.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    public synchronized void onDestroy() {
        try {
            if (document != null) {
                document.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        document = null;
        renderer = null;
    }
}
