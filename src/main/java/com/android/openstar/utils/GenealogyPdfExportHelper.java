/*
 * Builds a PDF from rendered views through one shared instance, adding at most one page per call.
 * Callers run startExport, then exportPage in rising page order, then finishExport to write and
 * close the document. Each page is drawn at 40 percent of the given size, or of the stored default
 * size when the given size is not positive.
 */
package com.android.openstar.utils;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class GenealogyPdfExportHelper {

    static GenealogyPdfExportHelper instance;
    private PdfDocument pdfDocument;
    private int totalPage;
    private int exportPage;
    private boolean startExport  = false;

    private int pageWidth;
    private int pageHeight;

    public void setPageWidth(int pageWidth) {
        this.pageWidth = pageWidth;
    }

    public void setPageHeight(int pageHeight) {
        this.pageHeight = pageHeight;
    }

    public int getExportPage() {
        return exportPage;
    }

    public boolean isStartExport() {
        return startExport;
    }

    public static GenealogyPdfExportHelper getInstance() {
        if (instance == null) {
            instance = new GenealogyPdfExportHelper();
        }
        return instance;
    }

    public void startExport(int totalPage) {
        this.totalPage = totalPage;
        // Starting at -1 lets page 0 pass the check in exportPage.
        this.exportPage = -1;
        this.pdfDocument = new PdfDocument();
        startExport = true;
    }

    public void exportPage(View view, int pageNum, int pageWidth, int pageHeight) {
        // Page numbers not above the last exported one are ignored, so repeated or backward calls
        // add nothing.
        if (this.exportPage < pageNum) {
            this.exportPage = pageNum;
            if (pageWidth <= 0) {
                pageWidth = this.pageWidth;
            }
            if (pageHeight <= 0) {
                pageHeight = this.pageHeight;
            }
            Log.d("== export fragment ==", String.format("export page %d with width=%d height=%d ", pageNum, pageWidth, pageHeight));
            // For example, 1000x1500 gives a 400x600 page; the matching canvas scale fits the
            // whole view onto it.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder((int) (pageWidth * 0.4f), (int) (pageHeight * 0.4f), 1).create();
            PdfDocument.Page page = pdfDocument.startPage(pageInfo);
            Canvas canvas = page.getCanvas();
            canvas.scale(0.4f, 0.4f);
            view.draw(canvas);
            pdfDocument.finishPage(page);
        }
    }

    public void finishExport(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            pdfDocument.writeTo(new FileOutputStream(file));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even when writing fails, so each export needs a fresh startExport before pages
            // can be added again.
            startExport = false;
            pdfDocument.close();
        }
    }

}
