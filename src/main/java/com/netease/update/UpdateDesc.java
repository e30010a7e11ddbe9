/*
 * Update description filled by XMLParse callbacks. Each element's text is collected and, when the
 * element ends, stored in the field named by its tag. "brief" elements are added to whichever of
 * the function, bugfix or others lists was opened last. isUpdateAvailable then compares the parsed
 * version, and its expv, with the installed app.
 */
package com.netease.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.netease.activity.util.ContextUtil;
import com.netease.pris.util.Util;
import com.netease.xml.IXMLReader;
import com.netease.xml.XMLParse;
import com.netease.xml.XMLParseException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.xml.sax.Attributes;

public class UpdateDesc implements Parcelable, IXMLReader {
	public String id;
	public String name;
	public String version;
	public int expv;
	public String os;
	public String phone;
	public String lang;
	public String forceMode;
	public String install;
	public String location;
	public String md5;
	public String size;
	public String ptime;
	public ArrayList<String> briefs;

	private XMLParse parser = null;
	private String currentTag = null;
	
	public ArrayList<String> functionList = new ArrayList<String>();
	public ArrayList<String> bugfixList = new ArrayList<String>();
	public ArrayList<String> othersList = new ArrayList<String>();
	
	/**
	 * Text of the current element, collected across onCharacters calls because one element's text
	 * can arrive in several chunks.
	 */
	private String pendingText = null;

	private boolean finished = false;

	// parse input stream
	public boolean parse(InputStream inputStream) throws XMLParseException,
			IOException {
		// A new parser is created on each call. It returns true whenever parse completes without
		// throwing.
		if (parser != null) {
			parser = null;
		}
		parser = new XMLParse(this, inputStream, 65535);
		parser.parse();
		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}
	
	public int getExpv() {
		return expv;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	/**
	 * Text that does not parse as an int leaves expv at its previous value, 0 by default.
	 */
	public void setExpv(String expv) {
		try {
			this.expv = Integer.parseInt(expv);
		} catch (Exception e) {
		}
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setForceMode(String forceMode) {
		this.forceMode = forceMode;
	}

	public void setInstall(String install) {
		this.install = install;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setPtime(String ptime) {
		this.ptime = ptime;
	}

	public ArrayList<String> getFunctionList() {
		return functionList;
	}

	public ArrayList<String> getBugfixList() {
		return bugfixList;
	}

	public ArrayList<String> getOthersList() {
		return othersList;
	}

	public void setBriefs(ArrayList<String> briefs) {
		this.briefs = briefs;
	}

	public ArrayList<String> getBriefList() {
		return briefs;
	}

	/**
	 * Tags it does not know are ignored. A "brief" that comes before any function, bugfix or
	 * others element is dropped, because briefs is still null then.
	 */
	private void applyField(String tag, String field) {
		if (tag.equals("id")) {
			setId(field);
		} else if (tag.equals("name")) {
			setName(field);
		} else if (tag.equals("version")) {
			setVersion(field);
		} else if (tag.equals("expv")) {
			setExpv(field);
		} else if (tag.equals("os")) {
			setOs(field);
		} else if (tag.equals("phone")) {
			setPhone(field);
		} else if (tag.equals("lang")) {
			setLang(field);
		} else if (tag.equals("forcemode")) {
			setForceMode(field);
		} else if (tag.equals("install")) {
			setInstall(field);
		} else if (tag.equals("location")) {
			setLocation(field);
		} else if (tag.equals("md5")) {
			setMd5(field);
		} else if (tag.equals("size")) {
			setSize(field);
		} else if (tag.equals("ptime")) {
			setPtime(field);
		} else if (tag.equals("brief")) {
			// briefs points at one of the three public lists, so this adds to that list directly.
			if (getBriefList() != null) {
				getBriefList().add(field);
			}
		}
	}

	@Override
	public void onStartDocument() {
		currentTag = null;
	}

	@Override
	public void onEndDocument() {
	}

	@Override
	public boolean onStartElement(String uri, String localName,
			String qName, Attributes attributes) {
		currentTag = qName;
		pendingText = null;
		if (currentTag.equals("function")) {
			setBriefs(getFunctionList());
		} else if (currentTag.equals("bugfix")) {
			setBriefs(getBugfixList());
		} else if (currentTag.equals("others")) {
			setBriefs(getOthersList());
		}
		return false;
	}
	
	@Override
	public boolean onEndElement(String uri, String localName, String qName) {
		// Only the closing tag of an element that had text applies a field. A section's closing
		// tag sees currentTag already reset by its last child, so nothing is applied for it.
		if (currentTag != null && pendingText != null) {
			applyField(currentTag, pendingText);
		}
		currentTag = null;
		pendingText = null;
		return false;
	}

	
	@Override
	public void onCharacters(char[] ch, int start, int length) {
		if (currentTag != null) {
			String field = new String(ch, start, length);
			pendingText = pendingText == null ? field : pendingText + field;
		}
	}

	@Override
	public void onPrefixMap(Map<String, String> arg0) {
	}
	
	
	/**
	 * Reads the installed version name and compares it with the parsed version using
	 * Util.compareVersion.
	 */
	public boolean isUpdateAvailable() {
		String serverVersion = getVersion();
		int serverExpv = getExpv();
		boolean isUpdateAvailable = false;
		
		Context context = ContextUtil.getContext();
		String localVersion = null;
		try {
			localVersion = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// -1 means an update is available. 0 falls back to comparing expv, and 1, or any other
		// value, leaves it false.
		switch (Util.compareVersion(localVersion, serverVersion)) {
			case -1:
				isUpdateAvailable = true;
				break;
			case 0:
				// With equal versions, the server's expv must be greater than the local debug
				// level; equal values mean no update.
				if (serverExpv > Util.getDebugLevel(context)) {
					isUpdateAvailable = true;
				}
				break;
			case 1:
				isUpdateAvailable = false;
				break;
		}
		return isUpdateAvailable;
	}
}
