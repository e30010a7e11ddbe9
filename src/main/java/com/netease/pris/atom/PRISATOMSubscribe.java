/*
 * Wraps a pris:subscribe node and reads its attributes on demand. Nothing is cached, so each
 * getter reflects the tag's current attributes.
 */
package com.netease.pris.atom;

import com.netease.xml.XMLTag;

public class PRISATOMSubscribe extends XMLTag {

    public enum ESubscribedType {
        ESubscribed, EUnSubscired, EUnKnown
    }

    public PRISATOMSubscribe() {
        super("pris:subscribe");
    }

    public String getClicks() {
        return getAttributeValue("clicks");
    }

    public String getClicksCount() {
        return getAttributeValue("clicksCount");
    }

    public String getLabel() {
        return getAttributeValue("label");
    }

    public String getExtra() {
        return getAttributeValue("extra");
    }

    public String getUpdateFrequency() {
        return getAttributeValue("updatefrequency");
    }

    public ESubscribedType getSubscribedType() {
        // A missing attribute reads as -1 and, like 2 or any value other than 0 and 1, yields
        // EUnKnown. Only 0 and 1 map to EUnSubscired and ESubscribed; for example, subscribed="1"
        // gives ESubscribed.
        int subscirbed = getAttributeInt("subscribed", -1);
        ESubscribedType type = ESubscribedType.EUnKnown;
        switch (subscirbed) {
            case 0:
                type = ESubscribedType.EUnSubscired;
                break;
            case 1:
                type = ESubscribedType.ESubscribed;
                break;
            case 2:
                type = ESubscribedType.EUnKnown;
                break;
            default:
                break;
        }
        return type;
    }

    public boolean isSubscribable() {
        // True only when subscribable is exactly 1; a missing attribute reads as -1 and so gives
        // false.
        return getAttributeInt("subscribable", -1) == 1;
    }

    public int getTimes() {
        return getAttributeInt("times", -1);
    }

}
