// Stand-in for com.google.firebase.firestore.Query (firebase-firestore is not served).
// Written from the app's calls: whereEqualTo, whereGreaterThanOrEqualTo, orderBy(field, Direction),
// limit, startAfter(DocumentSnapshot), get, addSnapshotListener. Each call gives a new query.
// Results follow Firestore's rules: documents lacking an ordered field are left out, ties go by
// document id, values of different types order null < boolean < number < date < string < ...,
// and a range filter only matches values of the filter value's type.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    private enum Op {
        EQUAL,
        GREATER_OR_EQUAL
    }

    private static final class Filter {
        final String field;
        final Op op;
        final Object value;

        Filter(String field, Op op, Object value) {
            this.field = field;
            this.op = op;
            this.value = value;
        }

        boolean matches(Map<String, Object> data) {
            if (!Values.has(data, field)) {
                return false;
            }
            Object v = Values.get(data, field);
            switch (op) {
                case EQUAL:
                    return Values.sameTypeOrder(v, value) && Values.compare(v, value) == 0;
                default:
                    return Values.sameTypeOrder(v, value) && Values.compare(v, value) >= 0;
            }
        }
    }

    private static final class Order {
        final String field;
        final Direction direction;

        Order(String field, Direction direction) {
            this.field = field;
            this.direction = direction;
        }
    }

    final FirebaseFirestore firestore;
    private final String collectionPath;
    private final List<Filter> filters;
    private final List<Order> orders;
    private final long limit;
    private final DocumentSnapshot startAfter;

    Query(FirebaseFirestore firestore, String collectionPath) {
        this(firestore, collectionPath, new ArrayList<Filter>(), new ArrayList<Order>(), -1, null);
    }

    private Query(FirebaseFirestore firestore, String collectionPath, List<Filter> filters, List<Order> orders,
                  long limit, DocumentSnapshot startAfter) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
        this.startAfter = startAfter;
    }

    String collectionPath() {
        return collectionPath;
    }

    private Query withFilter(String field, Op op, Object value) {
        if (field == null || field.isEmpty()) {
            throw new IllegalArgumentException("Invalid field path");
        }
        List<Filter> f = new ArrayList<>(filters);
        f.add(new Filter(field, op, Values.toStored(value, 0)));
        return new Query(firestore, collectionPath, f, orders, limit, startAfter);
    }

    public Query whereEqualTo(String field, Object value) {
        return withFilter(field, Op.EQUAL, value);
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return withFilter(field, Op.GREATER_OR_EQUAL, value);
    }

    public Query orderBy(String field, Direction direction) {
        if (field == null || field.isEmpty() || direction == null) {
            throw new IllegalArgumentException("Invalid orderBy");
        }
        List<Order> o = new ArrayList<>(orders);
        o.add(new Order(field, direction));
        return new Query(firestore, collectionPath, filters, o, limit, startAfter);
    }

    public Query limit(long limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Invalid Query. Query limit (" + limit + ") is invalid. Limit must be positive.");
        }
        return new Query(firestore, collectionPath, filters, orders, limit, startAfter);
    }

    /** Starts the results after the given document, by this query's ordering. */
    public Query startAfter(DocumentSnapshot snapshot) {
        if (snapshot == null || !snapshot.exists()) {
            throw new IllegalArgumentException("Can't use a DocumentSnapshot that doesn't exist for startAfter().");
        }
        return new Query(firestore, collectionPath, filters, orders, limit, snapshot);
    }

    /**
     * The task comes back already complete, holding documents read when get() is called.
     * Firestore's get() instead completes later, after a server or cache read.
     */
    public Task<QuerySnapshot> get() {
        return Tasks.forResult(run());
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.addQueryListener(this, listener);
    }

    /** The orderBy clauses in effect: a range filter's field comes first when none is given. */
    private List<Order> effectiveOrders() {
        if (orders.isEmpty()) {
            for (Filter f : filters) {
                if (f.op != Op.EQUAL) {
                    List<Order> o = new ArrayList<>();
                    o.add(new Order(f.field, Direction.ASCENDING));
                    return o;
                }
            }
        }
        return orders;
    }

    /**
     * Any mix of filters and orders runs here without an index. Firestore fails a query that needs
     * a composite index when that index has not been defined.
     */
    QuerySnapshot run() {
        final List<Order> order = effectiveOrders();
        final Direction idDirection = order.isEmpty() ? Direction.ASCENDING : order.get(order.size() - 1).direction;
        List<DocumentSnapshot> docs = new ArrayList<>();
        outer:
        for (Map.Entry<String, Map<String, Object>> e : firestore.readCollection(collectionPath).entrySet()) {
            Map<String, Object> data = e.getValue();
            for (Filter f : filters) {
                if (!f.matches(data)) {
                    continue outer;
                }
            }
            for (Order o : order) {
                if (!Values.has(data, o.field)) {
                    continue outer;
                }
            }
            docs.add(new DocumentSnapshot(new DocumentReference(firestore, e.getKey()), data));
        }
        Comparator<DocumentSnapshot> cmp = new Comparator<DocumentSnapshot>() {
            @Override
            public int compare(DocumentSnapshot a, DocumentSnapshot b) {
                for (Order o : order) {
                    int c = Values.compare(a.get(o.field), b.get(o.field));
                    if (c != 0) {
                        return o.direction == Direction.ASCENDING ? c : -c;
                    }
                }
                int c = Values.compareStrings(a.getId(), b.getId());
                return idDirection == Direction.ASCENDING ? c : -c;
            }
        };
        Collections.sort(docs, cmp);
        List<DocumentSnapshot> out = new ArrayList<>();
        for (DocumentSnapshot d : docs) {
            if (startAfter != null && cmp.compare(d, startAfter) <= 0) {
                continue;
            }
            if (limit >= 0 && out.size() >= limit) {
                break;
            }
            out.add(d);
        }
        return new QuerySnapshot(out);
    }
}
