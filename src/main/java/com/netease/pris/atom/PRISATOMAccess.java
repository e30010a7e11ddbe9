/*
 * Reads the href and times attributes of a "pris:assess" element, with times falling back to 0.
 */
package com.netease.pris.atom;

import com.netease.xml.XMLTag;

public class PRISATOMAccess extends XMLTag {
	public PRISATOMAccess() {
		super("pris:assess");
	}

	public String getHref() {
		return getAttributeValue("href");
	}

	public int getTimes() {
		return getAttributeInt("times", 0);
	}
}
