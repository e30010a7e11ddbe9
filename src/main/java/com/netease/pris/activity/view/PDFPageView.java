/*
 * Page view that draws a PDF page into a bitmap patch and supplies its links by passing the
 * inherited pageIndex to PDFCore.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.netease.pris.book.formats.pdf.LinkInfo;
import com.netease.pris.book.manager.PDFCore;

public class PDFPageView extends PageView {
	private final PDFCore pdfCore;

	public PDFPageView(Context context, PDFCore core, Point parentSize) {
        super(context,parentSize);
        pdfCore = core;
	}

	@Override
	protected void renderPage(Bitmap bitmap, int pageWidth, int pageHeight,
			int patchX, int patchY, int patchWidth, int patchHeight) {
		pdfCore.drawPage(pageIndex, bitmap, pageWidth, pageHeight,
				               patchX, patchY, patchWidth, patchHeight);
	}

	@Override
	protected LinkInfo [] getLinkInfo() {
		// Links are fetched on each call for whatever page pageIndex holds at that moment.
		return pdfCore.getPageLinks(pageIndex);
	}
}
