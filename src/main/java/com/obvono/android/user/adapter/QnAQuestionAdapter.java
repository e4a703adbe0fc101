/*
 * Lists questions, with each row showing the title, the answer and upvote counts, the tag with a
 * "#" prefix, and the time of the last answer. Tapping a row opens QuestionDetailActivity for that
 * question, passing its id as the "QUESTION_ID" extra. setQuestions only replaces the list
 * reference, so the caller must call notifyDataSetChanged afterwards. Like the other Q&A adapters,
 * the constructor loads two Roboto typefaces into static fields that every instance shares.
 */
package com.obvono.android.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvono.android.R;
import com.obvono.android.dataobject.QuestionDO;
import com.obvono.android.user.QuestionDetailActivity;
import com.obvono.android.utility.Helper;

import java.util.List;

public class QnAQuestionAdapter extends RecyclerView.Adapter<QnAQuestionAdapter.ViewHolder> {

    private List<QuestionDO> questions;
    private Context context;

    AssetManager am;
    /**
     * Static, so creating any instance reloads the font and replaces the value that all instances
     * share.
     */
    static Typeface robotoLight;
    static Typeface robotoRegular;
    String roboto_l;
    String roboto_r;

    public QnAQuestionAdapter(Context context, List<QuestionDO> questions) {
        this.questions = questions;
        this.context = context;
        am = context.getApplicationContext().getAssets();
        roboto_l = "fonts/Roboto-Light.ttf";
        robotoLight = Typeface.createFromAsset(am, roboto_l);
        roboto_r = "fonts/Roboto-Regular.ttf";
        robotoRegular = Typeface.createFromAsset(am, roboto_r);


    }

    public void setQuestions(List<QuestionDO> questions) {
        this.questions = questions;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_question, parent, false);
        ViewHolder vh = new ViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final QuestionDO question = questions.get(position);

        holder.title.setText(question.getTitle());

        // Concatenating with an empty string turns the count into text, so 3 is shown as "3". If
        // the count is an int, passing it straight to setText would pick the overload that treats
        // it as a resource id.
        holder.total_answers.setText(""+question.getAnswers());
        // The upvote count is shown in the view named total_followers.
        holder.total_followers.setText(""+question.getUpvotes());
        holder.tag.setText("#"+question.getTag());
        // The "Last Activity" time comes from the last answer's datetime, formatted for a list
        // item by the Helper.
        holder.last_activity_datetime.setText("Last Activity: " +
                Helper.userFriendlyTimeInListItem(question.getLastAnswerDatetime()));

        // A new listener is set on every bind, so the question it captures always belongs to the
        // row as it is currently bound.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, QuestionDetailActivity.class);
                intent.putExtra("QUESTION_ID", question.getQuestionId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    /**
     * Holds the item_question views that are looked up once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView total_answers;
        TextView total_followers;
        TextView last_activity_datetime;
        TextView tag;
        RelativeLayout itemLayout;

        public ViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
            total_answers = (TextView) v.findViewById(R.id.total_answers);
            total_followers = (TextView) v.findViewById(R.id.total_followers);
            last_activity_datetime = (TextView) v.findViewById(R.id.last_activity_datetime);
            tag = (TextView) v.findViewById(R.id.tag);
            itemLayout = (RelativeLayout) v.findViewById(R.id.item_layout);
        }
    }
}
