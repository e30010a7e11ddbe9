/*
 * ItemInfo equality and hash depend only on itemKey, so sortIndex is ignored in sets and maps, and
 * a null itemKey throws there.
 */
package com.netease.pris.activity.view;

public class ViewData
{    
    public static class ItemInfo
    {
        public String itemKey;
        public int sortIndex;
        
        @Override
        public boolean equals(Object obj)
        {
            return obj != null && obj instanceof ItemInfo && ((ItemInfo)obj).itemKey.equals(itemKey);
        }
        
        @Override
        public int hashCode()
        {
            return itemKey.hashCode();
        }
    }
}
