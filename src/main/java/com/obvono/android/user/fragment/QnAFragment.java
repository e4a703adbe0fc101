/*
 * Shows a questions-and-answers screen: a horizontal row of topic tags, a row of sort options and
 * a vertical list of questions paged in from the Firestore collection "qna_questions". The tag and
 * sort adapters get a reference to this fragment, and setSelectedTopic or setSelectedSortBy
 * restarts loading from the first page through reloadData. loadQuestions builds the query from the
 * selected topic, the sort and the cursor lastVisible, then appends each page to the shared
 * questions list. Reaching the bottom of the list requests the next page. The requestId counter
 * makes sure only the callbacks of the newest query change the list.
 */
package com.obvono.android.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.obvono.android.R;
import com.obvono.android.dataobject.QuestionDO;
import com.obvono.android.dataobject.SortByDO;
import com.obvono.android.dataobject.TagDO;
import com.obvono.android.user.AskQuestionActivity;
import com.obvono.android.user.adapter.QnAQuestionAdapter;
import com.obvono.android.user.adapter.QnASortAdapter;
import com.obvono.android.user.adapter.QnATagAdapter;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class QnAFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private RecyclerView topics_recycler_view;
    private RecyclerView sort_recycler_view;
    private RecyclerView questions_recycler_view;
    private TextView ask_question;

    private QnASortAdapter qnASortAdapter;
    private QnATagAdapter tagAdapter;
    private QnAQuestionAdapter questionAdapter;

    /**
     * Backing lists for the three adapters. The loaders replace these with new lists and pass each
     * new list to its adapter's setter, so the adapter and the field keep pointing at the same
     * list.
     */
    private ArrayList<TagDO> tags = new ArrayList<TagDO>();
    private ArrayList<QuestionDO> questions = new ArrayList<QuestionDO>();
    private ArrayList<SortByDO> sorts = new ArrayList<SortByDO>();


    private String mParam1;
    private String mParam2;

    private ProgressBar mProgressBar;
    private LinearLayoutManager layoutManager;

    /**
     * Null means no tag filter, so the whole collection is queried.
     */
    private String selectedTopic;
    /**
     * reloadData turns a null sort into "Newest", and pullToRefresh sets it back to null.
     */
    private String selectedSortBy;

    public QnAFragment() {
        // Required empty public constructor
    }

    /**
     * Starts over from the first page. Clearing the cursor makes the next successful page replace
     * the list instead of appending to it. Bumping requestId makes callbacks of any query still in
     * flight drop out: with request 3 pending, a tap on a tag raises the id to 4, so request 3's
     * callback sees 3 != 4 and returns.
     */
    private void reloadData(){
        if(selectedSortBy == null){
            selectedSortBy = "Newest";
        }
        lastVisible = null;
        requestId++;
        System.out.println("--- // --- " + selectedTopic + " // " + selectedSortBy);
        loadQuestions();
    }

    private int maxItemsPerRequest = 10;
    /**
     * Paging cursor: the last document of the most recent page, or null when the next page to load
     * is the first one.
     */
    private DocumentSnapshot lastVisible;
    private Query query;
    /**
     * Generation counter; each query captures its value and its callbacks act only if it is still
     * current.
     */
    private int requestId;
    /**
     * True from the start of a query until its own success or failure callback runs. It stops
     * bottom-of-list scrolling from starting a second page request.
     */
    private boolean loading;

    /**
     * The two branches build the same kind of query and differ only in the tag filter and the page
     * size: 40 with a topic, 20 without.
     */
    private void loadQuestions(){
        final int thisRequest = requestId;
        loading = true;
        mProgressBar.setVisibility(View.VISIBLE);
        if(selectedTopic != null) {
            System.out.println("--- // --- #31 1");


            // Only questions whose "tag" field equals the selected topic.
            query = Helper.getFirestoreInstance().collection("qna_questions").whereEqualTo("tag", selectedTopic);
            if(selectedSortBy != null){
                // The sort is matched by containment, so any name containing "Newest" orders by
                // createdDatetime. A name matching none of the three adds no orderBy.
                if(selectedSortBy.indexOf("Newest") >= 0){
                    System.out.println("--- // --- #21 Newest");
                    query = query.orderBy("createdDatetime", Query.Direction.DESCENDING);
                }else if(selectedSortBy.indexOf("Upvotes") >= 0){
                    System.out.println("--- // --- #21 Upvotes");
                    query = query.orderBy("upvotes", Query.Direction.DESCENDING);
                }else if(selectedSortBy.indexOf("Answers") >= 0){
                    System.out.println("--- // --- #21 Answers");
                    query = query.orderBy("answers", Query.Direction.DESCENDING);
                }
            }
            // Continues right after the last document of the previous page under the same filter
            // and order.
            if(lastVisible != null) {
                query = query.startAfter(lastVisible);
            }
            query.limit(40).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                @Override
                public void onSuccess(QuerySnapshot documentSnapshots) {
                    // A newer reload has started since this query was sent, so its results are
                    // discarded and the spinner and loading flag are left to the newer request.
                    if (thisRequest != requestId) {
                        return;
                    }
                    loading = false;
                    mProgressBar.setVisibility(View.GONE);

                    try {
                        // First page of a reload: a fresh list replaces the old rows before the
                        // results are appended.
                        if (lastVisible == null) {
                            questions = new ArrayList<QuestionDO>();
                            questionAdapter.setQuestions(questions);
                            questionAdapter.notifyDataSetChanged();
                        }

                        // For an empty page, size() - 1 is -1 and get throws, so control goes to
                        // the catch with the cursor unchanged.
                        lastVisible = documentSnapshots.getDocuments()
                                .get(documentSnapshots.size() - 1);

                        // Each document is mapped to QuestionDO with Firestore's toObject and
                        // appended in query order.
                        for (DocumentSnapshot doc : documentSnapshots.getDocuments()) {
                            QuestionDO questionDO = doc.toObject(QuestionDO.class);
                            questions.add(questionDO);
                        }

                        System.out.println("--- // --- #3 " + questions.size());

                        // Set again because the first-page branch may have swapped in a new list.
                        questionAdapter.setQuestions(questions);
                        questionAdapter.notifyDataSetChanged();
                    }catch (Exception e){

                        // A cursor exists only when an earlier page loaded, so the toast appears
                        // when a later page comes back empty, not when the first page is empty.
                        if (lastVisible != null) {
                            Toast.makeText(getContext(), "No more questions!", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            }).addOnFailureListener(loadFailed(thisRequest));
        }else {
            // No topic selected: the whole collection is paged, with the same sort choice as the
            // filtered branch.
            System.out.println("--- // --- #31 ");
            query = Helper.getFirestoreInstance().collection("qna_questions");

            if(selectedSortBy != null){
                if(selectedSortBy.indexOf("Newest") >= 0){
                    query = query.orderBy("createdDatetime", Query.Direction.DESCENDING);
                }else if(selectedSortBy.indexOf("Upvotes") >= 0){
                    query = query.orderBy("upvotes", Query.Direction.DESCENDING);
                }else if(selectedSortBy.indexOf("Answers") >= 0){
                    System.out.println("--- // --- #31 Answers");
                    query = query.orderBy("answers", Query.Direction.DESCENDING);
                }
            }
            if(lastVisible != null) {
                query = query.startAfter(lastVisible);
            }

            query.limit(20).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {

                @Override
                public void onSuccess(QuerySnapshot documentSnapshots) {
                // Same stale-request check as in the filtered branch.
                if (thisRequest != requestId) {
                    return;
                }
                loading = false;
                mProgressBar.setVisibility(View.GONE);

                    try {
                        // Same first-page reset as above.
                        if (lastVisible == null) {
                            questions = new ArrayList<QuestionDO>();
                            questionAdapter.setQuestions(questions);
                            questionAdapter.notifyDataSetChanged();
                        }

                        // An empty page throws here as well, but this branch's catch shows no
                        // message.
                        lastVisible = documentSnapshots.getDocuments()
                                .get(documentSnapshots.size() - 1);

                        for (DocumentSnapshot doc : documentSnapshots.getDocuments()) {
                            QuestionDO questionDO = doc.toObject(QuestionDO.class);
                            questions.add(questionDO);
                        }

                        System.out.println("--- // --- #3 " + questions.size());

                        questionAdapter.setQuestions(questions);
                        questionAdapter.notifyDataSetChanged();

                    }catch (Exception e){

                    }
                }
            }).addOnFailureListener(loadFailed(thisRequest));


        }
    }

    /**
     * Builds a failure callback bound to one request id, shared by both query branches. Only the
     * current request clears the loading flag and the spinner, which lets a later bottom scroll
     * try again.
     */
    private OnFailureListener loadFailed(final int thisRequest) {
        return new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (thisRequest != requestId) {
                    return;
                }
                loading = false;
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), "Could not load questions!", Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Passing null removes the tag filter. Either way the list reloads from the first page.
     */
    public void setSelectedTopic(String selectedTopic) {
        this.selectedTopic = selectedTopic;
        reloadData();
    }

    public void setSelectedSortBy(String selectedSortBy) {
        this.selectedSortBy = selectedSortBy;
        reloadData();
    }

    /**
     * Creates a new instance of this fragment without arguments.
     *
     * @return A new instance of fragment QnAFragment.
     */
    public static QnAFragment newInstance() {
        QnAFragment fragment = new QnAFragment();
        return fragment;
    }

    /**
     * The two strings go into the fragment's arguments and are read back in onCreate.
     */
    public static QnAFragment newInstance(String param1, String param2) {
        QnAFragment fragment = new QnAFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * populateView runs last because reloadData reaches loadQuestions, which needs mProgressBar
     * and questionAdapter to exist already.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_qn_a, container, false);
        // The bar is shown at the start of each request and hidden when the request completes.
        mProgressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);

        // Opens the screen for asking a question.
        ask_question = (TextView)rootView.findViewById(R.id.ask_question);
        ask_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), AskQuestionActivity.class));
            }
        });

        topics_recycler_view = (RecyclerView) rootView.findViewById(R.id.topics_recycler_view);
        topics_recycler_view.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        topics_recycler_view.setHasFixedSize(true);
        topics_recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                recyclerView.getLayoutManager().getItemCount();
            }
        });

        // Starts with the current tag list, which is empty until the "qna_tags" fetch completes.
        tagAdapter = new QnATagAdapter(getContext(), tags);
        tagAdapter.setQnAFragment(this);
        topics_recycler_view.setAdapter(tagAdapter);

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        questions_recycler_view = (RecyclerView)rootView.findViewById(R.id.questions_recycler_view);
        questions_recycler_view.setHasFixedSize(true);
        questions_recycler_view.setLayoutManager(layoutManager);
        questionAdapter = new QnAQuestionAdapter(getContext(), questions);
        questions_recycler_view.setAdapter(questionAdapter);
        // Top is checked before bottom. A list too short to scroll can move in neither direction,
        // so it counts as being at the top and never asks for a further page from scrolling.
        questions_recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!recyclerView.canScrollVertically(-1)) {
                    onScrolledToTop();
                } else if (!recyclerView.canScrollVertically(1)) {
                    onScrolledToBottom();
                } else if (dy < 0) {
                    onScrolledUp();
                } else if (dy > 0) {
                    onScrolledDown();
                }
            }

            public void onScrolledUp() {
            }

            public void onScrolledDown() {
            }

            public void onScrolledToTop() {
                System.out.println("== SCROLL TOP");
            }

            // Calls loadQuestions directly, not reloadData, so the cursor is kept and the next
            // page is appended.
            public void onScrolledToBottom() {
                System.out.println("== SCROLL BOTTOM");
                // This can run on every scroll event while the list is held at the bottom, so a
                // page is requested only when no request is pending.
                if (!loading) {
                    loadQuestions();
                }
            }
        });

        sort_recycler_view = (RecyclerView) rootView.findViewById(R.id.sort_recycler_view);
        sort_recycler_view.setHasFixedSize(true);
        sort_recycler_view.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The sort adapter also gets the fragment reference, as the tag adapter does.
        qnASortAdapter =  new QnASortAdapter(getContext(), sorts);
        qnASortAdapter.setQnAFragment(this);
        sort_recycler_view.setAdapter(qnASortAdapter);
        populateView();
        return rootView;
    }

    /**
     * Fetches all tags once and, without waiting for them, reloads the questions and fills the
     * fixed sort options. A failed tag fetch leaves the tag row as it was, with no message.
     */
    private void populateView(){
        Helper.getFirestoreInstance().collection("qna_tags").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            tags = new ArrayList<TagDO>();
                            for (DocumentSnapshot doc : task.getResult().getDocuments()) {
                                TagDO tagDO = doc.toObject(TagDO.class);
                                tags.add(tagDO);
                            }
                            System.out.println("--- // --- " + tags.size());

                            // Ascending by name with String.compareTo, which is case-sensitive:
                            // "Zoo" sorts before "apple".
                            Collections.sort(tags, new Comparator<TagDO>() {
                                @Override
                                public int compare(TagDO o1, TagDO o2) {

                                    return o1.getName().compareTo(o2.getName());
                                }
                            });

                            tagAdapter.setTags(tags);
                            tagAdapter.notifyDataSetChanged();

                        }
                    }
                });

        // Runs right away, because the question query depends only on the selected topic and sort,
        // not on the loaded tags.
        reloadData();

        // The three names match the substrings loadQuestions looks for when choosing the orderBy
        // field.
        sorts = new ArrayList<>();
        SortByDO sortByDO = new SortByDO();
        sortByDO.setName("Newest");
        sorts.add(sortByDO);

        sortByDO = new SortByDO();
        sortByDO.setName("Upvotes");
        sorts.add(sortByDO);

        sortByDO = new SortByDO();
        sortByDO.setName("Answers");
        sorts.add(sortByDO);

        qnASortAdapter.setSorts(sorts);
        qnASortAdapter.notifyDataSetChanged();


    }

    /**
     * A value of 1 in Session.reloadQnAList causes one full reset. It is then set to 0 so later
     * resumes don't repeat it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(Session.reloadQnAList == 1){
            pullToRefresh();
            Session.reloadQnAList = 0;
        }
    }

    /**
     * Clears the topic and sort so that the reload in populateView queries every question sorted
     * by "Newest". Both adapters get row index -1 and are redrawn.
     */
    private void pullToRefresh(){
        selectedTopic = null;
        selectedSortBy = null;
        lastVisible = null;

        qnASortAdapter.setRowIndex(-1);
        qnASortAdapter.notifyDataSetChanged();

        tagAdapter.setRowIndex(-1);
        tagAdapter.notifyDataSetChanged();

        populateView();
    }
}
