// Stand-in for Algolia's Index, written from the app's calls. An index's records are the children of
// the Realtime Database node with the index's name (each child key is the record's objectID), read
// through com.google.firebase.database. searchAsync matches every word of the query (case-insensitive,
// anywhere inside the record's text attributes; an empty query matches all records) and answers on the
// main thread in Algolia's JSON form: hits (retrieved attributes, objectID, _highlightResult), nbHits,
// page, nbPages, hitsPerPage, query.
package com.algolia.search.saas;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class Index {

    private static final int DEFAULT_HITS_PER_PAGE = 20;

    private final String indexName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    Index(String indexName) {
        this.indexName = indexName;
    }

    public void searchAsync(Query query, final CompletionHandler completionHandler) {
        final Query q = new Query(query);
        // Each search reads the Realtime Database node named after the index once and searches it
        // on this device, where the Algolia library sends the query to Algolia's servers; the
        // application id and API key given to Client play no part.
        FirebaseDatabase.getInstance().getReference(indexName).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final Object data = dataSnapshot.getValue();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject content = null;
                        AlgoliaException error = null;
                        try {
                            content = search(records(data), q);
                        } catch (JSONException e) {
                            error = new AlgoliaException(e.getMessage());
                        }
                        deliver(completionHandler, content, error);
                    }
                }).start();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                deliver(completionHandler, null, new AlgoliaException(databaseError.getMessage()));
            }
        });
    }

    private void deliver(final CompletionHandler handler, final JSONObject content, final AlgoliaException error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.requestCompleted(content, error);
            }
        });
    }

    /** The node's children keyed by objectID, in key order; children that are not objects are skipped. */
    private static Map<String, Map<String, Object>> records(Object data) {
        Map<String, Map<String, Object>> records = new TreeMap<>();
        if (data instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) data).entrySet()) {
                addRecord(records, String.valueOf(e.getKey()), e.getValue());
            }
        } else if (data instanceof List) {
            List<?> list = (List<?>) data;
            for (int i = 0; i < list.size(); i++) {
                addRecord(records, String.valueOf(i), list.get(i));
            }
        }
        return records;
    }

    @SuppressWarnings("unchecked")
    private static void addRecord(Map<String, Map<String, Object>> records, String objectID, Object value) {
        if (value instanceof Map) {
            records.put(objectID, (Map<String, Object>) value);
        }
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        if (text != null) {
            for (String w : text.toLowerCase(Locale.ROOT).split("[\\s\\p{Punct}]+")) {
                if (!w.isEmpty() && !words.contains(w)) {
                    words.add(w);
                }
            }
        }
        return words;
    }

    private static JSONObject search(Map<String, Map<String, Object>> records, Query q) throws JSONException {
        List<String> queryWords = words(q.getQuery());
        List<String> matchingIds = new ArrayList<>();
        // Matching here is plain substring containment of every query word, with no typo
        // tolerance, word-prefix rules or relevance ranking as Algolia applies, and hits come out
        // in objectID order from the TreeMap. For example, the query "ana" matches a record whose
        // name is "Banana".
        for (Map.Entry<String, Map<String, Object>> e : records.entrySet()) {
            if (matches(e.getValue(), queryWords)) {
                matchingIds.add(e.getKey());
            }
        }

        int hitsPerPage = q.getHitsPerPage() == null ? DEFAULT_HITS_PER_PAGE : Math.max(0, q.getHitsPerPage());
        int page = q.getPage() == null ? 0 : Math.max(0, q.getPage());
        int nbHits = matchingIds.size();
        int nbPages = hitsPerPage == 0 ? 0 : (nbHits + hitsPerPage - 1) / hitsPerPage;

        JSONArray hits = new JSONArray();
        long from = (long) page * hitsPerPage;
        for (long i = from; i < Math.min(nbHits, from + hitsPerPage); i++) {
            String objectID = matchingIds.get((int) i);
            hits.put(hit(objectID, records.get(objectID), q, queryWords));
        }

        JSONObject content = new JSONObject();
        content.put("hits", hits);
        content.put("nbHits", nbHits);
        content.put("page", page);
        content.put("nbPages", nbPages);
        content.put("hitsPerPage", hitsPerPage);
        content.put("query", q.getQuery() == null ? "" : q.getQuery());
        return content;
    }

    /** True when every query word occurs in one of the record's text attributes. */
    private static boolean matches(Map<String, Object> record, List<String> queryWords) {
        StringBuilder text = new StringBuilder();
        for (Object value : record.values()) {
            if (value instanceof String) {
                text.append(((String) value).toLowerCase(Locale.ROOT)).append('\n');
            }
        }
        for (String w : queryWords) {
            if (text.indexOf(w) < 0) {
                return false;
            }
        }
        return true;
    }

    private static JSONObject hit(String objectID, Map<String, Object> record, Query q, List<String> queryWords) throws JSONException {
        JSONObject hit = new JSONObject();
        List<String> retrieve = q.getAttributesToRetrieve();
        boolean all = retrieve == null || retrieve.contains("*");
        for (Map.Entry<String, Object> e : record.entrySet()) {
            if (all || retrieve.contains(e.getKey())) {
                hit.put(e.getKey(), JSONObject.wrap(e.getValue()));
            }
        }
        hit.put("objectID", objectID);

        JSONObject highlightResult = new JSONObject();
        List<String> highlight = q.getAttributesToHighlight();
        boolean highlightAll = highlight == null || highlight.contains("*");
        for (Map.Entry<String, Object> e : record.entrySet()) {
            if (e.getValue() instanceof String && (highlightAll || highlight.contains(e.getKey()))) {
                highlightResult.put(e.getKey(), highlight((String) e.getValue(), queryWords));
            }
        }
        hit.put("_highlightResult", highlightResult);
        return hit;
    }

    /** {value: text with each match wrapped in <em>...</em>, matchLevel, matchedWords}. */
    private static JSONObject highlight(String text, List<String> queryWords) throws JSONException {
        String lower = text.toLowerCase(Locale.ROOT);
        boolean[] marked = new boolean[text.length()];
        JSONArray matchedWords = new JSONArray();
        for (String w : queryWords) {
            int at = lower.indexOf(w);
            if (at >= 0) {
                matchedWords.put(w);
            }
            while (at >= 0) {
                for (int i = at; i < at + w.length() && i < marked.length; i++) {
                    marked[i] = true;
                }
                at = lower.indexOf(w, at + w.length());
            }
        }
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (marked[i] && (i == 0 || !marked[i - 1])) {
                value.append("<em>");
            }
            value.append(text.charAt(i));
            if (marked[i] && (i == text.length() - 1 || !marked[i + 1])) {
                value.append("</em>");
            }
        }
        String matchLevel = matchedWords.length() == 0 ? "none"
                : matchedWords.length() == queryWords.size() ? "full" : "partial";
        JSONObject result = new JSONObject();
        result.put("value", value.toString());
        result.put("matchLevel", matchLevel);
        result.put("matchedWords", matchedWords);
        return result;
    }
}
