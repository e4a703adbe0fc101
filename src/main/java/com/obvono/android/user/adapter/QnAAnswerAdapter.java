/*
 * Lists the answers to a question, one row per AnswerDO. Each row shows the answer text rendered
 * from HTML, a relative time from Helper.userFriendlyTimeInListItem and the answerer's title.
 * setAnswers only swaps the list reference, so the caller has to notify the RecyclerView. The
 * constructor also loads two Roboto typefaces from the app's assets.
 */
package com.obvono.android.user.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvono.android.R;
import com.obvono.android.dataobject.AnswerDO;
import com.obvono.android.utility.Helper;

import java.util.List;

public class QnAAnswerAdapter extends RecyclerView.Adapter<QnAAnswerAdapter.ViewHolder> {

    private List<AnswerDO> answers;
    private Context context;

    AssetManager am;
    /**
     * These fields are static, so all instances share them. Each new adapter loads the font files
     * again and replaces the shared values.
     */
    static Typeface robotoLight;
    static Typeface robotoRegular;
    String roboto_l;
    String roboto_r;

    public QnAAnswerAdapter(Context context, List<AnswerDO> answers) {
        this.answers = answers;
        this.context = context;
        am = context.getApplicationContext().getAssets();
        roboto_l = "fonts/Roboto-Light.ttf";
        // createFromAsset throws a RuntimeException if the font file is missing from the assets,
        // so construction fails in that case.
        robotoLight = Typeface.createFromAsset(am, roboto_l);
        roboto_r = "fonts/Roboto-Regular.ttf";
        robotoRegular = Typeface.createFromAsset(am, roboto_r);


    }

    public void setAnswers(List<AnswerDO> answers) {
        this.answers = answers;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_answer, parent, false);
        ViewHolder vh = new ViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final AnswerDO answer = answers.get(position);

        // Html.fromHtml turns markup in the stored answer into styled text; the raw tags are not
        // shown.
        holder.title.setText(Html.fromHtml(answer.getAnswer()));

        // Despite the field names, user_title holds the answer's time and user_title1 holds the
        // user's title.
        holder.user_title.setText(Helper.userFriendlyTimeInListItem(answer.getAnswerDatetime()));
        holder.user_title1.setText(answer.getUserTitle());
    }

    @Override
    public int getItemCount() {
        return answers.size();
    }

    /**
     * Looks up the item_answer views once when the row is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView user_title;
        TextView user_title1;
        RelativeLayout itemLayout;

        public ViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
            user_title = (TextView) v.findViewById(R.id.user_title);
            user_title1 = (TextView) v.findViewById(R.id.user_title1);
            itemLayout = (RelativeLayout) v.findViewById(R.id.item_layout);
        }
    }
}
