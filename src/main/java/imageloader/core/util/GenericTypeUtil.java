/*
 * Uses reflection on a class's generic superclass to find the concrete class bound to a type
 * parameter. For example, for Foo extends Base<String, Integer>, index 1 gives Integer.class. Only
 * the direct superclass is inspected, not interfaces.
 */
package imageloader.core.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class GenericTypeUtil {

	/**
	 * 根据输入类，获得取对应索引下的第n个实际泛型类型
	 * 
	 * @param clazz
	 *            输入类
	 * @return 返回获得的实际泛型索引参数
	 */
	public static Class getTypeArgument(Class clazz, int index) {

		Type type = clazz.getGenericSuperclass();

		// A raw or non-generic superclass yields Object.class instead of an error.
		if (!(type instanceof ParameterizedType))
			return Object.class;

		Type[] trueType = ((ParameterizedType) type).getActualTypeArguments();

		if (index >= trueType.length || index < 0)// 如果输入的索引不在参数的索引范围内，或者参数索引小于0
			throw new RuntimeException("你输入的索引"
					+ (index < 0 ? "不能小于0" : "超出了参数的总数"));

		// An argument that is itself parameterized, a wildcard or a type variable is not a Class,
		// so Object.class is returned.
		if (!(trueType[index] instanceof Class))
			return Object.class;

		return (Class) trueType[index];
	}

	/**
	 * 默认返回实际泛型类型的第一个
	 * 
	 * @param clazz
	 * @return 返回获得的实际泛型第一个参数
	 */
	public static Class getTypeArgument(Class clazz) {
		return getTypeArgument(clazz, 0);
	}

}
