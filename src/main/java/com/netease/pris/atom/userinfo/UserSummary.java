package com.netease.pris.atom.userinfo;

import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.ATOMUpdated;
import com.netease.xml.XMLTag;

import java.util.LinkedList;

/**
 * <usrsubsummary>: a user's info, the time of the summary and the entries it lists.
 */
public class UserSummary extends XMLTag {

    private UserInfo userInfo;
    private ATOMUpdated updated;
    private LinkedList<ATOMEntry> entries;

    public UserSummary() {
        super("usrsubsummary");
    }

    @Override
    public XMLTag addChild(String name, String value) {
        XMLTag child;
        if ("userinfo".equals(name)) {
            child = userInfo = new UserInfo();
        } else if ("updated".equals(name)) {
            child = updated = new ATOMUpdated();
        } else if ("entry".equals(name)) {
            ATOMEntry entry = new ATOMEntry();
            if (entries == null) {
                entries = new LinkedList<ATOMEntry>();
            }
            entries.add(entry);
            child = entry;
        } else {
            return super.addChild(name, value);
        }
        if (value != null) {
            child.setValue(value);
        }
        return addChild(child);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Milliseconds of the summary's updated time, 0 when it has none.
     */
    public long getTime() {
        return updated != null ? updated.getTime() : 0;
    }

    public LinkedList<ATOMEntry> getEntries() {
        return entries;
    }
}
