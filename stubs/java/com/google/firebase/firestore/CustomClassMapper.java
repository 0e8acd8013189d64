// Stand-in for com.google.firebase:firebase-firestore (not served): maps document fields onto Java objects as
// the library does: public fields and setters, named by @PropertyName or the Java name, less @Exclude;
// numbers to the declared number type, lists and maps element by element, nested maps to nested objects.
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts stored values to a requested type, recursing through lists, maps and beans. A bean is
 * built by its no-argument constructor, then filled from public fields and then from setters, so a
 * setter wins over a field of the same name.
 */
class CustomClassMapper {

    static Object convert(Object value, Type type) {
        if (value == null) {
            return null;
        }
        Class<?> cls = rawClass(type);
        if (cls == Object.class || cls.isInstance(value) && !(value instanceof Map) && !(value instanceof List)) {
            return value;
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            // Out-of-range values wrap here, for example 3000000000 read as an int; Firestore's
            // mapper throws instead.
            if (cls == int.class || cls == Integer.class) return n.intValue();
            if (cls == long.class || cls == Long.class) return n.longValue();
            if (cls == double.class || cls == Double.class) return n.doubleValue();
            if (cls == float.class || cls == Float.class) return n.floatValue();
        }
        if (cls == boolean.class && value instanceof Boolean) {
            return value;
        }
        if (List.class.isAssignableFrom(cls) && value instanceof List) {
            Type element = typeArgument(type, 0);
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(convert(item, element));
            }
            return list;
        }
        if (Map.class.isAssignableFrom(cls) && value instanceof Map) {
            Type element = typeArgument(type, 1);
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put((String) entry.getKey(), convert(entry.getValue(), element));
            }
            return map;
        }
        if (value instanceof Map) {
            return toBean((Map<?, ?>) value, cls);
        }
        throw new RuntimeException("Could not deserialize a value of type " + value.getClass().getName()
                + " to " + cls.getName());
    }

    private static Object toBean(Map<?, ?> data, Class<?> cls) {
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Field field : cls.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isAnnotationPresent(Exclude.class)) {
                    continue;
                }
                String name = field.isAnnotationPresent(PropertyName.class)
                        ? field.getAnnotation(PropertyName.class).value() : field.getName();
                // A stored null keeps the field's default here, where Firestore assigns it. Keys
                // with no match pass silently, without the warning Firestore logs.
                if (data.containsKey(name) && data.get(name) != null) {
                    field.set(bean, convert(data.get(name), field.getGenericType()));
                }
            }
            for (Method method : cls.getMethods()) {
                if (!method.getName().startsWith("set") || method.getName().length() < 4
                        || method.getParameterTypes().length != 1 || Modifier.isStatic(method.getModifiers())
                        || method.isAnnotationPresent(Exclude.class)) {
                    continue;
                }
                String name = method.isAnnotationPresent(PropertyName.class)
                        ? method.getAnnotation(PropertyName.class).value()
                        : Character.toLowerCase(method.getName().charAt(3)) + method.getName().substring(4);
                if (data.containsKey(name) && data.get(name) != null) {
                    method.invoke(bean, convert(data.get(name), method.getGenericParameterTypes()[0]));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of class " + cls.getName(), e);
        }
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return type instanceof Class ? (Class<?>) type : Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            return arguments.length > index ? arguments[index] : arguments[0];
        }
        return Object.class;
    }
}
