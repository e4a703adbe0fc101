// Stand-in for com.google.firebase.database.MutableData (firebase-database is not served here).
// The data a Transaction.Handler reads and replaces.
package com.google.firebase.database;

public class MutableData {

    Object data;

    MutableData(Object data) {
        this.data = data;
    }

    public <T> T getValue(Class<T> valueType) {
        return Mapper.convert(data, valueType);
    }

    public void setValue(Object value) {
        data = Mapper.toNode(value);
    }
}
