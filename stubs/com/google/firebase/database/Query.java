// Stand-in for com.google.firebase.database.Query of the Firebase Realtime Database client
// (firebase-database is not served by any registry here; its server cannot be had). A query reads
// the in-memory tree of FirebaseDatabase: orderByChild sorts the children by that child's value
// (missing first, then false, true, numbers ascending, strings, maps; ties by key), startAt and
// endAt keep a range of that order, limitToLast keeps the last n.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    private final String orderBy;
    private final Double start, end;
    private final String endKey;
    private final Integer limit;

    Query(FirebaseDatabase db, List<String> path, String orderBy, Double start, Double end, String endKey, Integer limit) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
        this.endKey = endKey;
        this.limit = limit;
    }

    /**
     * The real client throws on a second orderBy call; here the new key just replaces the old.
     */
    public Query orderByChild(String key) {
        return new Query(db, path, key, start, end, endKey, limit);
    }

    public Query startAt(double value) {
        return new Query(db, path, orderBy, value, end, endKey, limit);
    }

    public Query endAt(double value, String key) {
        return new Query(db, path, orderBy, start, value, key, limit);
    }

    /**
     * Unlike the real client, this never throws: a limit of zero or less, or a second limit call,
     * passes unchecked.
     */
    public Query limitToLast(int limit) {
        return new Query(db, path, orderBy, start, end, endKey, limit);
    }

    public void addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, false);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(this, listener);
    }

    // Everything is in memory already: nothing to keep synced.
    public void keepSynced(boolean keepSynced) {
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    String spec() {
        return path + "|" + orderBy + "|" + start + "|" + end + "|" + endKey + "|" + limit;
    }

    // The value this query shows now: the node at path, or for an ordered query its children in
    // that order, filtered and limited.
    @SuppressWarnings("unchecked")
    Object evaluate() {
        Object node = db.read(path);
        if (orderBy == null || !(node instanceof Map)) return node;
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        List<String> by = FirebaseDatabase.split(orderBy);
        children.sort((a, b) -> compare(FirebaseDatabase.at(a.getValue(), by), a.getKey(), FirebaseDatabase.at(b.getValue(), by), b.getKey()));
        List<Map.Entry<String, Object>> kept = new ArrayList<>();
        for (Map.Entry<String, Object> child : children) {
            Object value = FirebaseDatabase.at(child.getValue(), by);
            if (start != null && compare(value, child.getKey(), start, null) < 0) continue;
            if (end != null && compare(value, child.getKey(), end, endKey) > 0) continue;
            kept.add(child);
        }
        if (limit != null && kept.size() > limit) kept = kept.subList(kept.size() - limit, kept.size());
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : kept) out.put(child.getKey(), child.getValue());
        return out.isEmpty() ? null : out;
    }

    // Orders (value, key) pairs; a null bound key is below every key (startAt) and, when given,
    // breaks ties (endAt).
    private static int compare(Object v1, String k1, Object v2, String k2) {
        int byRank = Integer.compare(rank(v1), rank(v2));
        if (byRank != 0) return byRank;
        int byValue = 0;
        if (v1 instanceof Boolean) byValue = Boolean.compare((Boolean) v1, (Boolean) v2);
        else if (v1 instanceof Number) byValue = Double.compare(((Number) v1).doubleValue(), ((Number) v2).doubleValue());
        else if (v1 instanceof String) byValue = ((String) v1).compareTo((String) v2);
        if (byValue != 0) return byValue;
        if (k1 == null || k2 == null) return k1 == k2 ? 0 : k1 == null ? -1 : 1;
        return FirebaseDatabase.KEY_ORDER.compare(k1, k2);
    }

    private static int rank(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2 : value instanceof String ? 3 : 4;
    }
}
