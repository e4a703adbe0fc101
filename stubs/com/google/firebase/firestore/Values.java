// Stand-in helper for the firebase-firestore stand-ins in this package (firebase-firestore is not served).
// Not an SDK class: it converts app objects to stored document values and back, reads and writes
// dotted field paths, and orders values for queries. Written from the callers in src/main/java.
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

final class Values {

    /**
     * Nesting is capped at 100 levels here. Firestore's class mapper allows 500 levels before it
     * reports a likely object cycle.
     */
    private static final int MAX_DEPTH = 100;
    /** Returned by convert when a stored value does not fit the target type; the member is then left as it is. */
    private static final Object SKIP = new Object();

    private Values() {
    }

    // ---------------------------------------------------------------- app object -> stored value

    /** A document's top-level data: a map or a bean, stored as a map of stored values. */
    static Map<String, Object> toDocumentData(Object data) {
        if (data == null) {
            throw new IllegalArgumentException("Document data must not be null");
        }
        Object stored = toStored(data, 0);
        if (!(stored instanceof Map)) {
            throw new IllegalArgumentException("Document data must be a map or a bean, not " + data.getClass().getName());
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) stored;
        return map;
    }

    /** Numbers become Long or Double, beans become maps (null properties left out), lists stay lists. */
    static Object toStored(Object value, int depth) {
        if (depth > MAX_DEPTH) {
            throw new IllegalArgumentException("Data is nested too deeply (a cycle?)");
        }
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof DocumentReference) {
            return value;
        }
        // BigDecimal, Short, Byte and Character values are accepted and converted here. Arrays and
        // non-list collections become lists, and map keys are turned into strings. Firestore's
        // mapper rejects each of these with an IllegalArgumentException.
        if (value instanceof Double || value instanceof Float || value instanceof java.math.BigDecimal) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Character) {
            return value.toString();
        }
        // A Date stays a Date here. Firestore stores it as a Timestamp, so reading the field back
        // from a snapshot gives a Timestamp.
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.put(String.valueOf(e.getKey()), toStored(e.getValue(), depth + 1));
            }
            return out;
        }
        if (value instanceof Collection) {
            List<Object> out = new ArrayList<>();
            for (Object o : (Collection<?>) value) {
                out.add(toStored(o, depth + 1));
            }
            return out;
        }
        if (value.getClass().isArray()) {
            List<Object> out = new ArrayList<>();
            int n = java.lang.reflect.Array.getLength(value);
            for (int i = 0; i < n; i++) {
                out.add(toStored(java.lang.reflect.Array.get(value, i), depth + 1));
            }
            return out;
        }
        return beanToMap(value, depth);
    }

    private static Map<String, Object> beanToMap(Object bean, int depth) {
        Map<String, Object> out = new LinkedHashMap<>();
        Class<?> c = bean.getClass();
        for (Field f : c.getFields()) {
            int m = f.getModifiers();
            if (Modifier.isStatic(m) || Modifier.isTransient(m)) {
                continue;
            }
            try {
                Object v = f.get(bean);
                // A null property is left out of the map here. Firestore writes it as a field
                // holding null.
                if (v != null) {
                    out.put(f.getName(), toStored(v, depth + 1));
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        for (Method method : c.getMethods()) {
            String prop = getterProperty(method);
            if (prop == null) {
                continue;
            }
            Object v;
            try {
                method.setAccessible(true);
                v = method.invoke(bean);
            } catch (IllegalAccessException | InvocationTargetException | RuntimeException e) {
                continue;
            }
            if (v != null) {
                out.put(prop, toStored(v, depth + 1));
            } else {
                out.remove(prop);
            }
        }
        return out;
    }

    /** "getPlaceName" gives "placeName", "isAdmin" gives "admin"; anything else gives null. */
    private static String getterProperty(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                || m.getReturnType() == void.class || m.getDeclaringClass() == Object.class) {
            return null;
        }
        String n = m.getName();
        String rest;
        if (n.startsWith("get") && n.length() > 3) {
            rest = n.substring(3);
        } else if (n.startsWith("is") && n.length() > 2
                && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
            rest = n.substring(2);
        } else {
            return null;
        }
        return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }

    // ---------------------------------------------------------------- copies and field paths

    static Object deepCopy(Object v) {
        if (v instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                out.put(String.valueOf(e.getKey()), deepCopy(e.getValue()));
            }
            return out;
        }
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<?>) v) {
                out.add(deepCopy(o));
            }
            return out;
        }
        if (v instanceof Date) {
            return new Date(((Date) v).getTime());
        }
        return v;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> copyMap(Map<String, Object> m) {
        return m == null ? null : (Map<String, Object>) deepCopy(m);
    }

    /** Whether a dotted field path is present (a stored null counts as present). */
    static boolean has(Map<String, Object> data, String fieldPath) {
        Object cur = data;
        for (String part : fieldPath.split("\\.", -1)) {
            if (!(cur instanceof Map) || !((Map<?, ?>) cur).containsKey(part)) {
                return false;
            }
            cur = ((Map<?, ?>) cur).get(part);
        }
        return true;
    }

    static Object get(Map<String, Object> data, String fieldPath) {
        Object cur = data;
        for (String part : fieldPath.split("\\.", -1)) {
            if (!(cur instanceof Map)) {
                return null;
            }
            cur = ((Map<?, ?>) cur).get(part);
        }
        return cur;
    }

    /** Sets a dotted field path, creating (or replacing non-map) intermediate maps. */
    @SuppressWarnings("unchecked")
    static void set(Map<String, Object> data, String fieldPath, Object storedValue) {
        String[] parts = fieldPath.split("\\.", -1);
        Map<String, Object> cur = data;
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = cur.get(parts[i]);
            if (!(next instanceof Map)) {
                next = new LinkedHashMap<String, Object>();
                cur.put(parts[i], next);
            }
            cur = (Map<String, Object>) next;
        }
        cur.put(parts[parts.length - 1], storedValue);
    }

    /** Merges source into target: nested maps are merged, every other value replaces the old one. */
    @SuppressWarnings("unchecked")
    static void merge(Map<String, Object> target, Map<String, Object> source) {
        for (Map.Entry<String, Object> e : source.entrySet()) {
            Object old = target.get(e.getKey());
            if (old instanceof Map && e.getValue() instanceof Map) {
                merge((Map<String, Object>) old, (Map<String, Object>) e.getValue());
            } else {
                target.put(e.getKey(), deepCopy(e.getValue()));
            }
        }
    }

    // ---------------------------------------------------------------- ordering

    private static int typeOrder(Object v) {
        if (v == null) return 0;
        if (v instanceof Number) return 1;
        if (v instanceof String) return 2;
        return 3;
    }

    static boolean sameTypeOrder(Object a, Object b) {
        return typeOrder(a) == typeOrder(b);
    }

    /** null < numbers < strings; the app orders and filters on nothing else. */
    static int compare(Object a, Object b) {
        int ta = typeOrder(a), tb = typeOrder(b);
        if (ta != tb) {
            return ta < tb ? -1 : 1;
        }
        if (ta == 1) {
            if (a instanceof Long && b instanceof Long) {
                return Long.compare((Long) a, (Long) b);
            }
            // Double.compare puts NaN above every other number. Firestore sorts NaN before all
            // other numbers.
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return compareStrings(String.valueOf(a), String.valueOf(b));
    }

    /** By Unicode code point, so characters outside the BMP sort as they do in UTF-8. */
    static int compareStrings(String a, String b) {
        int i = 0, j = 0;
        while (i < a.length() && j < b.length()) {
            int ca = a.codePointAt(i), cb = b.codePointAt(j);
            if (ca != cb) {
                return ca < cb ? -1 : 1;
            }
            i += Character.charCount(ca);
            j += Character.charCount(cb);
        }
        return Integer.compare(a.length() - i, b.length() - j);
    }

    // ---------------------------------------------------------------- stored value -> app object

    static <T> T toObject(Map<String, Object> data, Class<T> clazz) {
        Object o = convert(data, clazz, 0);
        if (o == SKIP) {
            throw new RuntimeException("Could not map document onto " + clazz.getName());
        }
        return clazz.cast(o);
    }

    private static Object newBean(Class<?> c) {
        try {
            Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            return k.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Class " + c.getName() + " needs a constructor without arguments", e);
        }
    }

    private static void fillBean(Object bean, Map<?, ?> data, int depth) {
        Class<?> c = bean.getClass();
        for (Map.Entry<?, ?> e : data.entrySet()) {
            String key = String.valueOf(e.getKey());
            if (key.isEmpty()) {
                continue;
            }
            // A key with no matching setter or field is skipped silently. Firestore's mapper logs
            // a warning for it.
            Method setter = findSetter(c, key);
            if (setter != null) {
                Object v = convert(e.getValue(), setter.getGenericParameterTypes()[0], depth + 1);
                if (v != SKIP) {
                    try {
                        setter.setAccessible(true);
                        setter.invoke(bean, v);
                    } catch (IllegalAccessException | InvocationTargetException | RuntimeException ignored) {
                    }
                }
                continue;
            }
            Field f = findField(c, key);
            if (f != null) {
                Object v = convert(e.getValue(), f.getGenericType(), depth + 1);
                if (v != SKIP) {
                    try {
                        f.setAccessible(true);
                        f.set(bean, v);
                    } catch (IllegalAccessException | RuntimeException ignored) {
                    }
                }
            }
        }
    }

    private static Method findSetter(Class<?> c, String key) {
        String name = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
        Method loose = null;
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                if (m.getParameterTypes().length != 1 || Modifier.isStatic(m.getModifiers())) {
                    continue;
                }
                if (m.getName().equals(name)) {
                    return m;
                }
                if (loose == null && m.getName().equalsIgnoreCase(name)) {
                    loose = m;
                }
            }
        }
        return loose;
    }

    private static Field findField(Class<?> c, String key) {
        Field loose = null;
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isFinal(m)) {
                    continue;
                }
                if (f.getName().equals(key)) {
                    return f;
                }
                if (loose == null && f.getName().equalsIgnoreCase(key)) {
                    loose = f;
                }
            }
        }
        return loose;
    }

    private static Class<?> rawClass(Type t) {
        if (t instanceof Class) return (Class<?>) t;
        if (t instanceof ParameterizedType) return rawClass(((ParameterizedType) t).getRawType());
        if (t instanceof WildcardType) return rawClass(((WildcardType) t).getUpperBounds()[0]);
        if (t instanceof TypeVariable) {
            Type[] b = ((TypeVariable<?>) t).getBounds();
            return b.length > 0 ? rawClass(b[0]) : Object.class;
        }
        if (t instanceof GenericArrayType) {
            return java.lang.reflect.Array.newInstance(rawClass(((GenericArrayType) t).getGenericComponentType()), 0).getClass();
        }
        return Object.class;
    }

    private static Type typeArg(Type t, int i) {
        if (t instanceof ParameterizedType) {
            Type[] a = ((ParameterizedType) t).getActualTypeArguments();
            if (i < a.length) return a[i];
        }
        return Object.class;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object v, Type type, int depth) {
        if (depth > MAX_DEPTH) {
            return SKIP;
        }
        Class<?> c = rawClass(type);
        if (v == null) {
            return c.isPrimitive() ? SKIP : null;
        }
        if (c == Object.class) {
            return deepCopy(v);
        }
        if (c == String.class || c == CharSequence.class) {
            if (v instanceof String) return v;
            if (v instanceof Number || v instanceof Boolean) return String.valueOf(v);
            if (v instanceof Date) return String.valueOf(((Date) v).getTime());
            return SKIP;
        }
        if (c == long.class || c == Long.class || c == int.class || c == Integer.class
                || c == short.class || c == Short.class || c == byte.class || c == Byte.class) {
            long l;
            if (v instanceof Number) {
                l = ((Number) v).longValue();
            } else if (v instanceof String) {
                String s = ((String) v).trim();
                try {
                    l = Long.parseLong(s);
                } catch (NumberFormatException e) {
                    try {
                        l = (long) Double.parseDouble(s);
                    } catch (NumberFormatException e2) {
                        return SKIP;
                    }
                }
            } else if (v instanceof Date) {
                l = ((Date) v).getTime();
            } else {
                return SKIP;
            }
            if (c == long.class || c == Long.class) return l;
            // The long is narrowed silently, so 3000000000 becomes -1294967296. Firestore throws
            // when a value is out of 32-bit int range.
            if (c == int.class || c == Integer.class) return (int) l;
            if (c == short.class || c == Short.class) return (short) l;
            return (byte) l;
        }
        if (c == double.class || c == Double.class || c == float.class || c == Float.class) {
            double d;
            if (v instanceof Number) {
                d = ((Number) v).doubleValue();
            } else if (v instanceof String) {
                try {
                    d = Double.parseDouble(((String) v).trim());
                } catch (NumberFormatException e) {
                    return SKIP;
                }
            } else {
                return SKIP;
            }
            return (c == double.class || c == Double.class) ? (Object) d : (Object) (float) d;
        }
        if (c == Number.class) {
            if (v instanceof Number) return v;
            if (v instanceof String) {
                try {
                    return Long.parseLong(((String) v).trim());
                } catch (NumberFormatException e) {
                    try {
                        return Double.parseDouble(((String) v).trim());
                    } catch (NumberFormatException e2) {
                        return SKIP;
                    }
                }
            }
            return SKIP;
        }
        if (c == boolean.class || c == Boolean.class) {
            if (v instanceof Boolean) return v;
            if (v instanceof String) {
                String s = ((String) v).trim();
                if (s.equalsIgnoreCase("true")) return true;
                if (s.equalsIgnoreCase("false")) return false;
                return SKIP;
            }
            if (v instanceof Number) return ((Number) v).doubleValue() != 0;
            return SKIP;
        }
        if (c == char.class || c == Character.class) {
            return (v instanceof String && ((String) v).length() == 1) ? (Object) ((String) v).charAt(0) : SKIP;
        }
        if (Date.class.isAssignableFrom(c)) {
            if (v instanceof Date) return new Date(((Date) v).getTime());
            if (v instanceof Number) return new Date(((Number) v).longValue());
            return SKIP;
        }
        if (c.isEnum()) {
            if (!(v instanceof String)) return SKIP;
            try {
                return Enum.valueOf((Class<? extends Enum>) c, (String) v);
            } catch (IllegalArgumentException e) {
                return SKIP;
            }
        }
        if (c == DocumentReference.class) {
            return v instanceof DocumentReference ? v : SKIP;
        }
        if (Collection.class.isAssignableFrom(c) || c == Iterable.class) {
            if (!(v instanceof Collection)) return SKIP;
            Collection<Object> out;
            if (!c.isInterface() && !Modifier.isAbstract(c.getModifiers())) {
                out = (Collection<Object>) newBean(c);
            } else if (Set.class.isAssignableFrom(c)) {
                out = new LinkedHashSet<>();
            } else {
                out = new ArrayList<>();
            }
            Type et = typeArg(type, 0);
            for (Object o : (Collection<?>) v) {
                Object x = convert(o, et, depth + 1);
                out.add(x == SKIP ? null : x);
            }
            return out;
        }
        if (Map.class.isAssignableFrom(c)) {
            if (!(v instanceof Map)) return SKIP;
            Map<Object, Object> out;
            if (!c.isInterface() && !Modifier.isAbstract(c.getModifiers())) {
                out = (Map<Object, Object>) newBean(c);
            } else if (SortedMap.class.isAssignableFrom(c)) {
                out = new TreeMap<>();
            } else {
                out = new HashMap<>();
            }
            Type vt = typeArg(type, 1);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                Object x = convert(e.getValue(), vt, depth + 1);
                if (x != SKIP) {
                    out.put(String.valueOf(e.getKey()), x);
                }
            }
            return out;
        }
        // Lists convert into arrays here. Firestore refuses to deserialize into arrays and asks
        // for Lists.
        if (c.isArray()) {
            if (!(v instanceof List)) return SKIP;
            List<?> l = (List<?>) v;
            Object arr = java.lang.reflect.Array.newInstance(c.getComponentType(), l.size());
            for (int i = 0; i < l.size(); i++) {
                Object x = convert(l.get(i), c.getComponentType(), depth + 1);
                if (x != SKIP) {
                    java.lang.reflect.Array.set(arr, i, x);
                }
            }
            return arr;
        }
        if (c.isInstance(v)) {
            return deepCopy(v);
        }
        if (v instanceof Map && !c.isInterface() && !Modifier.isAbstract(c.getModifiers())) {
            Object bean = newBean(c);
            fillBean(bean, (Map<?, ?>) v, depth);
            return bean;
        }
        return SKIP;
    }
}
