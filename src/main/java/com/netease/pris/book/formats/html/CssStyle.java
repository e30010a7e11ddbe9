/*
 * Holds text and box styling for one HTML element kind, seeded from a numeric style type in the
 * constructor and read back through getters. The style type picks weight, slant, subscript or
 * superscript and a size, while colors, margin, padding and border values start from fixed
 * defaults. Instances can be copied with clone.
 */
package com.netease.pris.book.formats.html;

import android.graphics.Color;
import android.util.Pair;

public class CssStyle implements Cloneable{

	private boolean bold;
	private boolean italic;
	private boolean superscript;
	private boolean subscript;
	private int textDecoration;
	private boolean underlined;
	private int size;

	private int color;
	private int backgroundColor;
	private Pair<Float, String> fontSize;

	private int defaultMargin;
	private int defaultPadding;

	private int borders[] = new int[8];
	private int topBorderColor;
	private int topBorderWidth;
	private int rightBorderColor;
	private int rightBorderWidth;
	private int bottomBorderColor;
	private int bottomBorderWidth;
	private int leftBorderColor;
	private int leftBorderWidth;

	private byte styleType = 0;

	public CssStyle(byte styleType) {
		bold = false;
		italic = false;
		superscript = false;
		subscript = false;
		underlined = false;

		color = Color.BLACK;
		defaultMargin = 8;
		backgroundColor = Color.TRANSPARENT;
		defaultPadding = 4;

		topBorderColor = Color.BLACK;
		topBorderWidth = 16;
		rightBorderColor = Color.BLACK;
		rightBorderWidth = 16;
		bottomBorderColor = Color.BLACK;
		bottomBorderWidth = 16;
		leftBorderColor = Color.BLACK;
		leftBorderWidth = 16;

		this.styleType = styleType;

		// Types 7 to 11 share one branch and get size 16, and type 6 gets 32. Types 27 and 28 get
		// size 2 with subscript or superscript, and any unlisted type falls to default with size 8
		// and no emphasis. Every branch sets textDecoration to 1.
		switch (styleType) {
		case 6:
			bold = true;
			italic = false;
			textDecoration = 1;
			size = 32;
			break;
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
			bold = true;
			italic = false;
			textDecoration = 1;
			size = 16;
			break;
		case 13:
			bold = true;
			italic = false;
			textDecoration = 1;
			size = 8;
			break;
		case 14:
			bold = false;
			italic = true;
			textDecoration = 1;
			size = 8;
			break;
		case 27:
			bold = false;
			italic = false;
			superscript = false;
			subscript = true;
			textDecoration = 1;
			size = 2;
			break;
		case 28:
			bold = false;
			italic = false;
			superscript = true;
			subscript = false;
			textDecoration = 1;
			size = 2;
			break;
		default:
			bold = false;
			italic = false;
			superscript = false;
			subscript = false;
			textDecoration = 1;
			size = 8;
			break;
		}
	}

	@Override
	public String toString() {
		// A null fontSize prints as an empty string rather than the word null.
		return "isBold:" + isBold() + " isItalic:" + isItalic()
				+ " textDecoration:" + getTextDecoration() + " color:"
				+ getColor() + " backgroundColor:" + getBackgroundColor()
				+ " fontSize:"
				+ (getFontSize() != null ? getFontSize().toString() : "");
	}

	public boolean isBold() {
		return this.bold;
	}

	public boolean isItalic() {
		return this.italic;
	}

	public int getTextDecoration() {
		return this.textDecoration;
	}

	public int getColor() {
		return this.color;
	}

	public int getBackgroundColor() {
		return this.backgroundColor;
	}

	public Pair<Float, String> getFontSize() {
		return this.fontSize;
	}
	
	/**
	 * Cloneable is implemented, so Object.clone does not throw here. The copy is shallow, so the
	 * borders array and the fontSize pair are the same objects as in the original.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
	
}
