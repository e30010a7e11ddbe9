// Stand-in for the sign-in SDK's http layer: turns a Parameterizable's fields into parameters
// (field name = parameter name; static and transient fields are skipped).
package com.netease.urs.android.http.utils.parameter;

import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ParameterResolver {

    public static List<NameValuePair> resolve(Parameterizable p) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        for (Class<?> c = p.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) {
                    continue;
                }
                f.setAccessible(true);
                Object v;
                try {
                    v = f.get(p);
                } catch (IllegalAccessException e) {
                    continue;
                }
                if (v != null) {
                    list.add(new NameValuePair(f.getName(), String.valueOf(v)));
                } else if (p.addNullValue()) {
                    list.add(new NameValuePair(f.getName(), ""));
                }
            }
        }
        return list;
    }
}
