// Stand-in for com.google.firebase.firestore.DocumentSnapshot (firebase-firestore is not served).
// Written from the app's reads: exists, getId, get, getString, getLong, getDouble, getData,
// getReference, toObject. toObject fills the class through its setters or fields, converting
// numbers and strings into each other, nested maps into objects, and lists and maps by their
// declared element types.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {

    private final DocumentReference reference;
    private final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return reference.getId();
    }

    public DocumentReference getReference() {
        return reference;
    }

    /** A copy of all fields, or null when the document does not exist. */
    public Map<String, Object> getData() {
        return Values.copyMap(data);
    }

    /** The value at a field path ("a" or "a.b"), or null. */
    public Object get(String field) {
        return data == null ? null : Values.deepCopy(Values.get(data, field));
    }

    public String getString(String field) {
        Object v = get(field);
        if (v != null && !(v instanceof String)) {
            throw new RuntimeException("Field '" + field + "' is not a java.lang.String");
        }
        return (String) v;
    }

    public Long getLong(String field) {
        Number n = getNumber(field);
        return n == null ? null : n.longValue();
    }

    public Double getDouble(String field) {
        Number n = getNumber(field);
        return n == null ? null : n.doubleValue();
    }

    private Number getNumber(String field) {
        Object v = get(field);
        if (v != null && !(v instanceof Number)) {
            throw new RuntimeException("Field '" + field + "' is not a java.lang.Number");
        }
        return (Number) v;
    }

    /** The fields mapped onto a new valueType, or null when the document does not exist. */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : Values.toObject(data, valueType);
    }
}
