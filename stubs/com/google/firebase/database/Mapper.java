// Stand-in for the Firebase Realtime Database client's object mapping (firebase-database is not served
// here). toNode turns what setValue gets into a tree node: a data object or Map becomes a node of its
// properties (public getters and public fields; null ones left out), numbers become Long (or Double
// when not whole), a List or array becomes a node keyed 0..n-1, and an empty node becomes null.
// convert maps a node back onto a class through its setters or fields, matching names without regard
// to case and ignoring keys the class does not have.
package com.google.firebase.database;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class Mapper {

    private Mapper() {
    }

    // ---- Java object -> node ----

    static Object toNode(Object value) {
        if (value == null) return null;
        if (value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Character) return value.toString();
        if (value instanceof Number) {
            Number n = (Number) value;
            if (value instanceof Double || value instanceof Float || value instanceof java.math.BigDecimal) {
                double d = n.doubleValue();
                if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 9.0e15) return (long) d;
                return d;
            }
            return n.longValue();
        }
        if (value instanceof Enum) return ((Enum<?>) value).name();
        TreeMap<String, Object> node = new TreeMap<>(Repo.KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                // Keys of any type are stored as their String.valueOf text in this stub, while the
                // Firebase client throws a DatabaseException for maps whose keys are not Strings.
                put(node, String.valueOf(e.getKey()), toNode(e.getValue()));
            }
        } else if (value instanceof Collection) {
            // Any Collection, Sets included, is stored as a node keyed 0..n-1 in this stub, while
            // the Firebase client serializes only Lists and throws for other Collections.
            int i = 0;
            for (Object o : (Collection<?>) value) put(node, String.valueOf(i++), toNode(o));
        } else if (value.getClass().isArray()) {
            // Arrays are stored like Lists in this stub, while the Firebase client throws and asks
            // for a List instead.
            for (int i = 0; i < Array.getLength(value); i++) put(node, String.valueOf(i), toNode(Array.get(value, i)));
        } else {
            String cls = value.getClass().getName();
            if (cls.startsWith("java.") || cls.startsWith("android.")) {
                throw new DatabaseException("Serializing " + cls + " is not supported");
            }
            for (Map.Entry<String, Object> p : properties(value).entrySet()) put(node, p.getKey(), toNode(p.getValue()));
        }
        return node.isEmpty() ? null : node;
    }

    private static void put(TreeMap<String, Object> node, String key, Object child) {
        if (child != null) node.put(key, child);
    }

    /** Property name to value, from public getters (getX / isX) and public fields. */
    private static Map<String, Object> properties(Object bean) {
        Map<String, Object> out = new LinkedHashMap<>();
        Class<?> c = bean.getClass();
        try {
            for (Method m : c.getMethods()) {
                if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                        || m.isBridge() || m.isSynthetic() || m.getDeclaringClass() == Object.class) continue;
                String n = m.getName();
                String raw = null;
                if (n.startsWith("get") && n.length() > 3 && m.getReturnType() != void.class) raw = n.substring(3);
                else if (n.startsWith("is") && n.length() > 2
                        && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) raw = n.substring(2);
                if (raw == null) continue;
                m.setAccessible(true);
                out.put(propertyName(c, raw), m.invoke(bean));
            }
            for (Field f : c.getFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod)) continue;
                if (!containsIgnoreCase(out.keySet(), f.getName())) out.put(f.getName(), f.get(bean));
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not read the properties of " + c.getName(), e);
        }
        return out;
    }

    /** The declared field's spelling when one matches, else the name with a lower-case first letter. */
    private static String propertyName(Class<?> c, String raw) {
        Field f = findField(c, raw);
        if (f != null) return f.getName();
        if (raw.length() > 1 && Character.isUpperCase(raw.charAt(1))) return raw;
        return Character.toLowerCase(raw.charAt(0)) + raw.substring(1);
    }

    private static boolean containsIgnoreCase(Set<String> names, String name) {
        for (String s : names) if (s.equalsIgnoreCase(name)) return true;
        return false;
    }

    private static Field findField(Class<?> c, String name) {
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && f.getName().equalsIgnoreCase(name)) return f;
            }
        }
        return null;
    }

    // ---- node -> plain Java values ----

    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> m = (Map<?, ?>) node;
        if (arrayLike(m)) {
            List<Object> list = new ArrayList<>();
            for (Map.Entry<?, ?> e : m.entrySet()) {
                int i = Integer.parseInt((String) e.getKey());
                while (list.size() < i) list.add(null);
                list.add(toPlain(e.getValue()));
            }
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : m.entrySet()) out.put((String) e.getKey(), toPlain(e.getValue()));
        return out;
    }

    /** Keys 0..n with at most half of the slots missing, as a stored list gives. */
    private static boolean arrayLike(Map<?, ?> m) {
        int max = -1;
        for (Object k : m.keySet()) {
            Integer i = Repo.asInt((String) k);
            if (i == null || i < 0) return false;
            max = Math.max(max, i);
        }
        return max < 2 * m.size();
    }

    // ---- node -> typed value ----

    @SuppressWarnings("unchecked")
    static <T> T convert(Object node, Class<T> type) {
        return (T) convert(node, (Type) type);
    }

    private static Object convert(Object node, Type type) {
        if (node == null) return null;
        Class<?> raw = rawClass(type);
        if (raw == Object.class) return toPlain(node);
        // A number or Boolean node becomes its text here, and a whole Double loses its decimal
        // part (3.0 gives "3"); the Firebase client throws when a value that is not a String is
        // read as a String.
        if (raw == String.class) {
            if (node instanceof Map) throw mismatch(node, raw);
            if (node instanceof Double) {
                double d = (Double) node;
                return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
            }
            return String.valueOf(node);
        }
        if (raw == Boolean.class || raw == boolean.class) {
            if (node instanceof Boolean) return node;
            // The Strings "true" and "false" and any number are accepted as Booleans in this stub,
            // while the Firebase client converts only Boolean values and throws for others.
            if (node instanceof String && ("true".equalsIgnoreCase((String) node) || "false".equalsIgnoreCase((String) node))) {
                return Boolean.valueOf((String) node);
            }
            if (node instanceof Number) return ((Number) node).doubleValue() != 0;
            throw mismatch(node, raw);
        }
        if (Number.class.isAssignableFrom(raw) || (raw.isPrimitive() && raw != char.class && raw != void.class)) {
            return toNumber(node, raw);
        }
        if (raw == Character.class || raw == char.class) {
            if (node instanceof String && ((String) node).length() == 1) return ((String) node).charAt(0);
            throw mismatch(node, raw);
        }
        if (raw.isEnum()) {
            if (!(node instanceof String)) throw mismatch(node, raw);
            for (Object c : raw.getEnumConstants()) if (((Enum<?>) c).name().equals(node)) return c;
            throw new DatabaseException("No enum constant " + node + " in " + raw.getName());
        }
        if (Map.class.isAssignableFrom(raw)) {
            if (!(node instanceof Map)) throw mismatch(node, raw);
            Type valueType = typeArgument(type, 1);
            Map<Object, Object> out = newMap(raw);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) out.put(e.getKey(), convert(e.getValue(), valueType));
            return out;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            if (!(node instanceof Map)) throw mismatch(node, raw);
            Type itemType = typeArgument(type, 0);
            Collection<Object> out = newCollection(raw);
            Map<?, ?> m = (Map<?, ?>) node;
            if (arrayLike(m) && List.class.isAssignableFrom(raw)) {
                List<Object> list = (List<Object>) out;
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    int i = Integer.parseInt((String) e.getKey());
                    while (list.size() < i) list.add(null);
                    list.add(convert(e.getValue(), itemType));
                }
            } else {
                for (Object v : m.values()) out.add(convert(v, itemType));
            }
            return out;
        }
        if (!(node instanceof Map)) throw mismatch(node, raw);
        return toBean((Map<?, ?>) node, raw);
    }

    private static Object toNumber(Object node, Class<?> raw) {
        Number n;
        if (node instanceof Number) {
            n = (Number) node;
        } else if (node instanceof String) {
            String s = ((String) node).trim();
            try {
                n = s.matches("-?[0-9]+") ? (Number) Long.parseLong(s) : (Number) Double.parseDouble(s);
            } catch (NumberFormatException e) {
                throw mismatch(node, raw);
            }
        } else {
            throw mismatch(node, raw);
        }
        // Values outside the int range wrap through intValue here (3000000000 becomes
        // -1294967296), while the Firebase client throws a DatabaseException for a value outside
        // the 32-bit range.
        if (raw == Integer.class || raw == int.class) return n.intValue();
        if (raw == Long.class || raw == long.class) return n.longValue();
        if (raw == Double.class || raw == double.class) return n.doubleValue();
        if (raw == Float.class || raw == float.class) return n.floatValue();
        if (raw == Short.class || raw == short.class) return n.shortValue();
        if (raw == Byte.class || raw == byte.class) return n.byteValue();
        if (raw == Number.class) return n;
        throw mismatch(node, raw);
    }

    private static Object toBean(Map<?, ?> node, Class<?> raw) {
        Object bean;
        try {
            Constructor<?> ctor = raw.getDeclaredConstructor();
            ctor.setAccessible(true);
            bean = ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Class " + raw.getName() + " needs a constructor without arguments", e);
        }
        for (Map.Entry<?, ?> e : node.entrySet()) {
            String key = (String) e.getKey();
            try {
                Field field = findField(raw, key);
                Method setter = findSetter(raw, key, field);
                if (setter != null) {
                    setter.setAccessible(true);
                    Object v = convert(e.getValue(), setter.getGenericParameterTypes()[0]);
                    if (v != null || !setter.getParameterTypes()[0].isPrimitive()) setter.invoke(bean, v);
                } else if (field != null && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    Object v = convert(e.getValue(), field.getGenericType());
                    if (v != null || !field.getType().isPrimitive()) field.set(bean, v);
                }
            } catch (ReflectiveOperationException ex) {
                throw new DatabaseException("Could not set " + key + " on " + raw.getName(), ex);
            }
        }
        return bean;
    }

    private static Method findSetter(Class<?> c, String key, Field field) {
        Method found = null;
        for (Method m : c.getMethods()) {
            if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 1) continue;
            String n = m.getName();
            if (!n.startsWith("set") || !n.substring(3).equalsIgnoreCase(key)) continue;
            if (field == null || m.getParameterTypes()[0] == field.getType()) return m;
            if (found == null) found = m;
        }
        return found;
    }

    private static DatabaseException mismatch(Object node, Class<?> target) {
        Object plain = toPlain(node);
        return new DatabaseException("Failed to convert value of type " + plain.getClass().getName()
                + " to " + target.getName());
    }

    private static Class<?> rawClass(Type t) {
        if (t instanceof Class) return (Class<?>) t;
        if (t instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) t).getRawType();
        if (t instanceof WildcardType) return rawClass(((WildcardType) t).getUpperBounds()[0]);
        if (t instanceof TypeVariable) {
            Type[] b = ((TypeVariable<?>) t).getBounds();
            return b.length > 0 ? rawClass(b[0]) : Object.class;
        }
        if (t instanceof GenericArrayType) return Object.class;
        return Object.class;
    }

    private static Type typeArgument(Type t, int i) {
        if (t instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) t).getActualTypeArguments();
            if (i < args.length) return args[i];
        }
        return Object.class;
    }

    @SuppressWarnings("unchecked")
    private static Map<Object, Object> newMap(Class<?> raw) {
        if (!raw.isInterface() && !Modifier.isAbstract(raw.getModifiers())) {
            try {
                return (Map<Object, Object>) raw.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException ignored) {
                // falls back to a HashMap below
            }
        }
        return new HashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static Collection<Object> newCollection(Class<?> raw) {
        if (!raw.isInterface() && !Modifier.isAbstract(raw.getModifiers())) {
            try {
                return (Collection<Object>) raw.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException ignored) {
                // falls back below
            }
        }
        return Set.class.isAssignableFrom(raw) ? new HashSet<Object>() : new ArrayList<Object>();
    }
}
