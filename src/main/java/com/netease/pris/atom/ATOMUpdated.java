/*
 * Holds an Atom "updated" element and caches its ISO 8601 value as a Date. setValue parses right
 * away, getDate parses again later whenever the cache is null, and resetDate makes the next
 * getDate parse again.
 */
package com.netease.pris.atom;

import com.netease.util.ISO8601DateFormat;
import com.netease.xml.XMLTag;

import java.util.Date;

public class ATOMUpdated extends XMLTag {

	public ATOMUpdated() {
		super("updated");
	}
	
	@Override
	public void setValue(String v) {
        super.setValue(v);
        try{
        	date = ISO8601DateFormat.sharedInstance().parse(v);
        } catch (Exception ex) {
        	date = null;
        }
    }
	
	public Date getDate() {
		if (date == null) {
			try {
				date = ISO8601DateFormat.sharedInstance().parse(getValue());
			} catch (Exception ex) {
			}
		}
		
		return date;
	}
	
	public void resetDate() {
		this.date = null;
	}
	
	
	/**
	 * Gives 0 when the value cannot be parsed into a Date.
	 */
	public long getTime() {
	    Date date = getDate();
	    return date != null ? date.getTime() : 0;
	}
	
	public static String formatDate(Date d) {
        if (d == null) {
            return "";
        }
        return ISO8601DateFormat.sharedInstance().format(d);
	}

	Date date;
}
