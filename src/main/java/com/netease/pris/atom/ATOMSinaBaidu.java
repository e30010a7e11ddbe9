/*
 * Models an "item" element whose known children are kept in fields as they are added. getId,
 * getUrl, getFileType and getMoney read a child's value directly and return null when that child
 * was never added.
 */
package com.netease.pris.atom;

import com.netease.xml.XMLTag;

public class ATOMSinaBaidu extends XMLTag {

	public ATOMSinaBaidu() {
		super("item");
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
		// Builds the child and keeps it in the field that matches its exact name, where a repeated
		// name replaces the earlier one. It then passes the child to addChild(XMLTag) and returns
		// that call's result.
		XMLTag xmlChild = new XMLTag(strName, strValue);
		if (strName != null) {
			if (strName.equals("pris:id")) {
				idTag = xmlChild;
			} else if (strName.equals("url")) {
				urlTag = xmlChild;
			} else if (strName.equals("fname")) {
				fileNameTag = xmlChild;
			} else if (strName.equals("ftype")) {
				fileTypeTag = xmlChild;
			} else if (strName.equals("money")) {
				moneyTag = xmlChild;
			}	
			else if (strName.equals("size")) {
				sizeTag = xmlChild;
			}
		}
		if (strValue != null)
			xmlChild.setValue(strValue);
		return addChild(xmlChild);
	}

	public String getId() {
		return idTag != null ? idTag.getValue() : null;
	}

	public String getUrl() {
		return urlTag != null ? urlTag.getValue() : null;
	}

	public String getFileType() {
		return fileTypeTag != null ? fileTypeTag.getValue() : null;
	}
	
	public String getMoney() {
		return moneyTag != null ? moneyTag.getValue() : null;
	}

	XMLTag idTag;
	XMLTag fileNameTag;
	XMLTag fileTypeTag;
	XMLTag moneyTag;
	XMLTag urlTag;
	XMLTag sizeTag;
}
