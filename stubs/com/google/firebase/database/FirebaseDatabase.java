// Stand-in for com.google.firebase.database.FirebaseDatabase, the Firebase Realtime Database client:
// firebase-database is not served by any registry here and its server cannot be had. This is a small
// working replacement: one in-memory JSON-like tree per process (maps of children, leaves String,
// Long, Double or Boolean), whose listeners are called back on the main thread like the real client's.
// Each device of the real database is signed in as its own user; here several users may share the
// process (two players of one match), so a callback runs as the user who was signed in when it was
// added.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    // Children are kept in the database's key order: keys that are 32-bit integers first, by
    // value, then the other keys as strings.
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private static FirebaseDatabase instance;

    private final List<Registration> registrations = new ArrayList<>();
    private Object root;
    private long lastPushTime, pushCount;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(path));
    }

    // ---- the tree ----

    Object read(List<String> path) {
        return copy(at(root, path));
    }

    void write(List<String> path, Object value) {
        root = with(root, path, 0, toTree(value));
        for (Registration r : new ArrayList<>(registrations)) {
            if (r.once) continue;
            Object now = r.query.evaluate();
            if (!Objects.equals(now, r.last)) deliver(r, now);
        }
    }

    // Push keys: 8 characters of the time in ms and 12 of a counter within that ms, in characters
    // that sort in ASCII order, so keys are unique and sort in the order they were made.
    synchronized String pushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        pushCount = now == lastPushTime ? pushCount + 1 : 0;
        lastPushTime = now;
        // Unlike the real client, whose last 12 characters are random and raised by one within a
        // millisecond, these count from 0 in each new millisecond.
        return encode(now, 8) + encode(pushCount, 12);
    }

    private static String encode(long value, int length) {
        char[] chars = new char[length];
        for (int i = length - 1; i >= 0; i--, value >>>= 6) chars[i] = PUSH_CHARS.charAt((int) (value & 63));
        return new String(chars);
    }

    // ---- listeners ----

    void listen(Query query, ValueEventListener listener, boolean once) {
        Registration r = new Registration(query, listener, once);
        registrations.add(r);
        deliver(r, query.evaluate());
    }

    void unlisten(Query query, ValueEventListener listener) {
        registrations.removeIf(r -> r.listener == listener && r.query.spec().equals(query.spec()));
    }

    void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // The user signed in now, to run a later callback as.
    static FirebaseUser caller() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    static void runAs(FirebaseUser user) {
        if (user != null) FirebaseAuth.getInstance().updateCurrentUser(user);
    }

    private void deliver(Registration r, Object value) {
        r.last = value;
        DataSnapshot snapshot = new DataSnapshot(r.query.key(), value);
        post(() -> {
            if (!registrations.contains(r)) return;
            if (r.once) registrations.remove(r);
            runAs(r.user);
            r.listener.onDataChange(snapshot);
        });
    }

    private static class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean once;
        final FirebaseUser user = caller();
        Object last;

        Registration(Query query, ValueEventListener listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }

    // ---- tree helpers, shared by the other classes of this stand-in ----

    static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        // Segments are not checked for '.', '#', '$', '[' or ']', which the real client rejects
        // with an exception.
        for (String part : path.split("/")) if (!part.isEmpty()) parts.add(part);
        return parts;
    }

    static List<String> concat(List<String> path, String more) {
        List<String> parts = new ArrayList<>(path);
        parts.addAll(split(more));
        return parts;
    }

    static Object at(Object node, List<String> path) {
        for (String key : path) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return node;
    }

    // Returns node with value set at path[i..]; maps left empty are removed, as the database keeps
    // no empty nodes.
    @SuppressWarnings("unchecked")
    static Object with(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        if (value == null && !(node instanceof Map)) return node;
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<>(KEY_ORDER);
        Object child = with(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i));
        else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> out = node instanceof TreeMap ? new TreeMap<>(KEY_ORDER) : new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) out.put((String) e.getKey(), copy(e.getValue()));
        return out;
    }

    // A value written by the app, as the tree stores it: numbers as Long (or Double when not whole),
    // maps and objects as maps of children; an object's children are its public getters (getX and
    // isX give the key "x") and public fields. Null children are left out.
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        Map<String, Object> out = new TreeMap<>(KEY_ORDER);
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) putChild(out, String.valueOf(e.getKey()), toTree(e.getValue()));
            } else {
                // Annotations such as @Exclude and @PropertyName are not read here, unlike the
                // real client. A List gets no children under keys "0", "1" and so on as there; it
                // goes through its getters like any object.
                for (Method m : value.getClass().getMethods()) {
                    String name = m.getName();
                    boolean isBoolean = m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class;
                    int prefix = name.startsWith("get") ? 3 : name.startsWith("is") && isBoolean ? 2 : 0;
                    if (prefix == 0 || name.length() == prefix || m.getParameterCount() != 0
                            || Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class) continue;
                    putChild(out, Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1), toTree(m.invoke(value)));
                }
                for (Field f : value.getClass().getFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) putChild(out, f.getName(), toTree(f.get(value)));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot store " + value.getClass().getName(), e);
        }
        return out.isEmpty() ? null : out;
    }

    private static void putChild(Map<String, Object> map, String key, Object value) {
        if (value != null) map.put(key, value);
    }

    // The tree read back as type: numbers converted to the wanted number type, maps as maps, and
    // any other class built with its no-argument constructor, each child going to its setter setX
    // or public field x (children with neither are skipped).
    @SuppressWarnings("unchecked")
    static <T> T fromTree(Object node, Class<T> type) {
        if (node == null) return null;
        if (type == Long.class || type == long.class) return (T) (Long) ((Number) node).longValue();
        if (type == Integer.class || type == int.class) return (T) (Integer) ((Number) node).intValue();
        if (type == Double.class || type == double.class) return (T) (Double) ((Number) node).doubleValue();
        if (type == Float.class || type == float.class) return (T) (Float) ((Number) node).floatValue();
        if (type == Boolean.class || type == boolean.class) return (T) (Boolean) node;
        if (type == String.class) return (T) (String) node;
        if (type == Object.class || Map.class.isAssignableFrom(type)) return (T) copy(node);
        try {
            T object = type.getDeclaredConstructor().newInstance();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                String key = (String) e.getKey();
                Method setter = setter(type, "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1));
                if (setter != null) {
                    setter.invoke(object, fromTree(e.getValue(), setter.getParameterTypes()[0]));
                } else {
                    try {
                        Field field = type.getField(key);
                        field.set(object, fromTree(e.getValue(), field.getType()));
                    } catch (NoSuchFieldException ignored) {
                        // Neither a setter nor a field: the child is skipped.
                    }
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            // The real client throws DatabaseException when a value cannot be converted; here it
            // is IllegalStateException or ClassCastException.
            throw new IllegalStateException("Cannot read " + type.getName(), e);
        }
    }

    private static Method setter(Class<?> type, String name) {
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == 1) return m;
        }
        return null;
    }

    private static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
