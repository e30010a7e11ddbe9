// Stand-in for the Triton APM SDK: list helpers.
package com.netease.triton.util;

import com.netease.android.extension.func.NFunc2;

import java.util.List;

public class CollectionUtil {
    public static <T> void forEach(List<T> list, NFunc2<T, Integer> action) {
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            action.call(list.get(i), i);
        }
    }
}
