/*
 * Represents a "pris:favorite" element with no behaviour beyond that of XMLTag.
 */
package com.netease.pris.atom;

import com.netease.xml.XMLTag;

public class PRISATOMFavorite extends XMLTag{
	
	public PRISATOMFavorite() {
		super("pris:favorite");
	}
}
