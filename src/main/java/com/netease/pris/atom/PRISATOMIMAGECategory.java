/*
 * Represents a "pris:image_category" element whose "pris:exif" child is built as a
 * PRISATOMImageExif and kept in exif.
 */
package com.netease.pris.atom;

import com.netease.xml.XMLTag;

/**
 * 图片文件categoty标签
 *
 */
public class PRISATOMIMAGECategory extends XMLTag
{
	public PRISATOMIMAGECategory()
	{
		super("pris:image_category");
	}
	
	@Override
	public XMLTag addChild(String name, String content)
	{
		// Other children are plain XMLTag objects. Content is set only when it is not null, and a
		// later "pris:exif" replaces exif.
		XMLTag child = new XMLTag(name);
		if ((name != null) && (name.equals("pris:exif")))
		{
			exif = new PRISATOMImageExif();
			child = exif;
		}
		
		if (content != null)
		{
			child.setValue(content);
		}
		return addChild(child);
	}
	
	public PRISATOMImageExif exif;
}
