/*
 * Keeps the id, reason and description children of a "pris:error" element in fields as they are
 * added, so the getters read them without searching the child list.
 */
package com.netease.pris.atom;

import com.netease.xml.XMLTag;

public class PRISATOMError extends XMLTag {

	public PRISATOMError() {
		super("pris:error");
	}

	/**
	 * 增加一个子标签
	 * 
	 * @param strName标签名
	 * @param strValue标签值
	 * @return 返回该标签对象
	 */
	@Override
	public XMLTag addChild(String strName, String strValue) {
		XMLTag xmlChild = new XMLTag(strName, strValue);
		if (strName != null) {
			if (strName.equals("pris:id")) {
				idTag = xmlChild;
			} else if (strName.equals("pris:reason")) {
				reasonTag = xmlChild;
			} else if (strName.equals("pris:desc")) {
				descTag = xmlChild;
			}
		}
		if (strValue != null)
			xmlChild.setValue(strValue);
		return addChild(xmlChild);
	}

	public boolean hasId() {
		return idTag != null;
	}

	public boolean hasDesc() {
		return descTag != null;
	}

	public String getId() {
		return hasId() ? idTag.getValue() : null;
	}

	public String getDesc() {
		return hasDesc() ? descTag.getValue() : null;
	}
	
	/**
	 * Returns -1 when no "pris:reason" child was added; -1 is also the fallback passed to
	 * getIntValue.
	 */
	public int getReasonCode() {
		return reasonTag != null ? reasonTag.getIntValue(-1) : -1;
	}

	XMLTag idTag;
	XMLTag reasonTag;
	XMLTag descTag;
}
