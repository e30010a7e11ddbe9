package com.netease.library.util;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Description: 反射工具类
 */

public class ReflectionUtil {

    /**
     * 获取对象属性的值
     *
     * @param instance 类实例
     * @param name     属性名字（支持多个继承层次属性查找）
     * @return 属性的值
     */
    public static Object getFieldValue(Object instance, String name) {
        // A null instance or empty name returns null straight away, the same result as a field
        // that is not found.
        if (instance == null || TextUtils.isEmpty(name)) {
            return null;
        }
        Class cls = instance.getClass();
        // Walks from the runtime class up to, but not including, Object. A subclass field shadows
        // a superclass field of the same name.
        while (cls != Object.class) {
            try {
                Field field = cls.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(instance);
            } catch (Exception ignore) {/**ignore*/}
            cls = cls.getSuperclass();
        }
        Log.e("reflect", "get field " + name + " not found in " + instance.getClass().getName());
        return null;
    }
}
