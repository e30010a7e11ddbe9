/*
 * Holds the reader's display settings (text size, line spacing, indent, vertical flip and font
 * family) in plain fields. copy duplicates them and toJson serializes them.
 */
package com.cydanex.commonreader.book.model;

import org.json.JSONObject;

public class ConfigSet {
	private float textSize;
	private int lineSpace;
	private boolean indent;
	private boolean flipVertical;
	private int fontFamily;

	public float getTextSize() {
		return textSize;
	}

	public int getLineSpace() {
		return lineSpace;
	}

	public boolean isIndent() {
		return indent;
	}

	public boolean isFlipVertical() {
		return flipVertical;
	}

	public int getFontFamily() {
		return fontFamily;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public void setLineSpace(int lineSpace) {
		this.lineSpace = lineSpace;
	}

	public void setIndent(boolean indent) {
		this.indent = indent;
	}

	public void setFlipVertical(boolean flipVertical) {
		this.flipVertical = flipVertical;
	}

	public void setFontFamily(int fontFamily) {
		this.fontFamily = fontFamily;
	}

	/**
	 * All five fields are primitives, so the copy shares no state with this instance.
	 */
	public ConfigSet copy() {
		ConfigSet cfg = new ConfigSet();
		cfg.setFlipVertical(this.isFlipVertical());
		cfg.setIndent(this.isIndent());
		cfg.setLineSpace(this.getLineSpace());
		cfg.setFontFamily(this.getFontFamily());
		cfg.setTextSize(this.getTextSize());
		return cfg;
	}
	
	/**
	 * Returns null instead of throwing when JSONObject rejects a value; org.json does this for a
	 * NaN or infinite textSize.
	 */
	public String toJson(){
		String configJson = null;
		try {
			JSONObject json = new JSONObject();
			json.put("textSize", this.getTextSize());
			json.put("lineSpace", this.getLineSpace());
			json.put("flipVertical", this.isFlipVertical());
			json.put("fontFamily", this.getFontFamily());
			json.put("indent", this.isIndent());
			configJson = json.toString();
		} catch (Exception e) {
		}
		return configJson;
	}
}
