/*
 * Shows a vertical list of classmate cards built from a fixed in-memory array, not from any remote
 * source. onCreateView inflates the layout, finds the RecyclerView and hands it to
 * setupRecyclerView, which attaches a LinearLayoutManager and an adapter over the array from
 * createData. The adapter binds each ClassmatesFragmentData record into a
 * ClassmatesFragmentViewHolder, loading the picture with Glide and filling the text views. The
 * host activity gets interaction callbacks through OnFragmentInteractionListener, held only
 * between onAttach and onDetach.
 */
package com.obvono.android.kid.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvono.android.R;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;

public class ClassmatesFragment extends Fragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate; the two must match.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copied from the arguments bundle in onCreate; they stay null when the fragment was built
     * without arguments.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Host callback, set in onAttach only when the context implements the interface, and cleared
     * in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    RecyclerView recyclerView;

    /**
     * The framework re-creates fragments through this no-argument constructor on restore, so any
     * input must travel in the arguments bundle, not in constructor parameters.
     */
    public ClassmatesFragment() {

    }

    /**
     * Puts both strings into the arguments bundle so they survive the fragment being destroyed and
     * re-created, which constructor fields would not.
     */
    public static ClassmatesFragment newInstance(String param1, String param2) {
        ClassmatesFragment fragment = new ClassmatesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null when the bare constructor was used, so both fields then stay
        // null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(
                R.layout.fragment_kid_classmates, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.classmates_recycler_view);
        setupRecyclerView(recyclerView);

        return rootView;
    }


    private void setupRecyclerView(RecyclerView recyclerView) {
        // A layout manager must be set or the RecyclerView lays out no rows; this one stacks them
        // vertically.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // createData builds a new array on each call, so every onCreateView gets a fresh copy of
        // the same records.
        recyclerView.setAdapter(new ClassmatesFragmentAdapter(getContext(), createData()));
    }


    /**
     * Row positions map one to one onto indices of the data array.
     */
    private class ClassmatesFragmentAdapter extends RecyclerView.Adapter<ClassmatesFragmentViewHolder> {
        private final ClassmatesFragmentData[] data;

        /**
         * The context argument is not kept; inflation and Glide use the fragment's own
         * getContext().
         */
        public ClassmatesFragmentAdapter(Context context, ClassmatesFragmentData[] data) {
            this.data = data;
        }

        /**
         * Position 0 reports type 1 and every other position type 2, but onCreateViewHolder does
         * not look at viewType, so all rows inflate the same layout.
         */
        @Override
        public int getItemViewType(int position) {
            if (position ==  0) {
                return 1;
            }
            return 2;
        }

        @Override
        public ClassmatesFragmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_kid_classmates, parent, false);
            ClassmatesFragmentViewHolder holder = new ClassmatesFragmentViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final ClassmatesFragmentViewHolder holder, final int position) {
            // The cast holds because RecyclerView gives its children RecyclerView.LayoutParams, a
            // MarginLayoutParams subclass; setting the top margin to 0 on each bind overrides any
            // top margin the item layout declares.
            final ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            ((ViewGroup.MarginLayoutParams) params).topMargin = 0;

            final ClassmatesFragmentData item = data[position];
            // centerCrop fills the polygon view, thumbnail(0.5f) shows a half-size version while
            // the full image loads, and DiskCacheStrategy.ALL keeps both the source and the
            // transformed result on disk.
            GlideApp.with(ClassmatesFragment.this.getContext())
                    .load(item.kidImageUrl)
                    .centerCrop()
                    .thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.kidImage);
            holder.kidName.setText(item.kidName);
            holder.parentInfo.setText(item.parentInfo);
            holder.hiveInfo.setText(item.hiveInfo);
            // An empty badge string hides the badge but, being INVISIBLE rather than GONE, keeps
            // its space so the row layout does not shift; every record in createData has an empty
            // badge.
            if ("".equals(item.badgeValue)) {
                holder.badgeValue.setVisibility(View.INVISIBLE);
            }
            holder.badgeValue.setText(item.badgeValue);
            Log.d("Pos", String.valueOf(position));
        }

        /**
         * One row per array entry, eight for the data from createData.
         */
        @Override
        public int getItemCount() {
            return data.length;
        }


    }


    /**
     * Looks up each child view once per inflated row so binding does not repeat findViewById.
     */
    static class ClassmatesFragmentViewHolder extends RecyclerView.ViewHolder {
        final PolygonImageView kidImage;
        final TextView kidName;
        final TextView parentInfo;
        final TextView hiveInfo;
        final TextView badgeValue;

        final int marginBottom;
        LinearLayout notificationActions;

        public ClassmatesFragmentViewHolder(View itemView) {
            super(itemView);
            kidImage = (PolygonImageView) itemView.findViewById(R.id.kid_thumbnail_pic);
            kidName = (TextView)itemView.findViewById(R.id.kid_name);
            parentInfo = (TextView)itemView.findViewById(R.id.parental_info);
            hiveInfo = (TextView)itemView.findViewById(R.id.classmate_hive_info);
            badgeValue = (TextView)itemView.findViewById(R.id.badge_value);
            // The layout params already exist here because the row was inflated with its parent,
            // which supplies them.
            marginBottom = ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).bottomMargin;
        }
    }

    /**
     * Returns eight hard-coded records; each picture and name appears twice, paired with different
     * group text, and the fifth field is empty in all of them.
     */
    private ClassmatesFragmentData[] createData() {

        return new ClassmatesFragmentData[]{
                new ClassmatesFragmentData(
                        "https://encrypted-tbn0.gstatic.com/images?q=tbn:ANd9GcTfiVqs4hxGDrpyUrmNel9AounGkdlxoH2gpJ0ROxwWju_tiogu9Q",
                        "Json Fred",
                        "John & Ashley's son",
                        "Green Wood High & Little Gym",
                        ""
                ),
                new ClassmatesFragmentData(
                        "http://ugc-01.cafemomstatic.com/gen/constrain/500/500/80/2015/04/09/11/4u/bv/po9dubcc8w.jpg",
                        "Nicole",
                        "John & Ashley's daughter",
                        "Green Wood High",
                        ""
                ),
                new ClassmatesFragmentData(
                        "https://static1.squarespace.com/static/549dd0cee4b029881efa814b/54c67370e4b06a0e65e38d69/56094267e4b0afe8da44e5c7/1443447401869/kids-portraits-family-photographer-dc-md-va-04.JPG?format=500w",
                        "Aron",
                        "Bob & Marley's son",
                        "Global Art & Little Gym",
                        ""
                ),
                new ClassmatesFragmentData(
                        "https://s-media-cache-ak0.pinimg.com/originals/fa/58/29/fa5829b30f1d70d65d34c665fd40d730.jpg",
                        "Hanna",
                        "John & Ashley's daughter",
                        "Global Art",
                        ""
                ),
                new ClassmatesFragmentData(
                        "https://encrypted-tbn0.gstatic.com/images?q=tbn:ANd9GcTfiVqs4hxGDrpyUrmNel9AounGkdlxoH2gpJ0ROxwWju_tiogu9Q",
                        "Json Fred",
                        "John & Ashley's son",
                        "Green Wood High",
                        ""
                ),
                new ClassmatesFragmentData(
                        "http://ugc-01.cafemomstatic.com/gen/constrain/500/500/80/2015/04/09/11/4u/bv/po9dubcc8w.jpg",
                        "Nicole",
                        "John & Ashley's daughter",
                        "Little Gym",
                        ""
                ),
                new ClassmatesFragmentData(
                        "https://static1.squarespace.com/static/549dd0cee4b029881efa814b/54c67370e4b06a0e65e38d69/56094267e4b0afe8da44e5c7/1443447401869/kids-portraits-family-photographer-dc-md-va-04.JPG?format=500w",
                        "Aron",
                        "Bob & Marley's son",
                        "Green Wood High",
                         ""
                ),
                new ClassmatesFragmentData(
                        "https://s-media-cache-ak0.pinimg.com/originals/fa/58/29/fa5829b30f1d70d65d34c665fd40d730.jpg",
                        "Hanna",
                        "John & Ashley's daughter",
                        "Green Wood High",
                         ""
                )
        };
    }

    /**
     * Immutable record of one card: picture URL, name, family line, group line and badge text, all
     * set once in the constructor.
     */
    static class ClassmatesFragmentData  {
        final String kidImageUrl;
        final String kidName;
        final String parentInfo;
        final String hiveInfo;
        final String badgeValue;



        ClassmatesFragmentData(String kidImageUrl, String kidName, String parentInfo,
                               String hiveInfo, String badgeValue) {
            this.kidImageUrl = kidImageUrl;
            this.kidName = kidName;
            this.parentInfo = parentInfo;
            this.hiveInfo = hiveInfo;
            this.badgeValue = badgeValue;
        }
    }

    /**
     * Forwards the URI to the host only while a listener is attached; otherwise the call does
     * nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves mListener null instead of failing.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps a detached fragment from holding on to its former activity.
        mListener = null;
    }

    /**
     * Implemented by the host activity to receive interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
