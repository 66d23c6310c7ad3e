/*
 * Lists Dare items as cards, each showing a question and its answer with its own copy and share
 * icons. Copy puts the raw text on the system clipboard and shows a short toast. Share opens a
 * chooser for a plain-text ACTION_SEND intent. The constructor's context serves for the clipboard
 * service, toasts, animations and starting the chooser. addAll and the slide-in rule work as in
 * the other list adapters.
 */
package com.bririzo.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririzo.R;
import com.bririzo.model.Dare;

import java.util.ArrayList;
import java.util.List;

public class DareAdapter extends RecyclerView.Adapter<DareAdapter.MyViewHolder> {
    /**
     * Fetched once in the constructor and shared by every row's copy buttons.
     */
    ClipboardManager clipboard;
    private Context context;
    private ArrayList<Dare> listDares = new ArrayList<>();
    /**
     * Highest position animated so far. It is never lowered, not even by addAll.
     */
    int lastPosition = 0;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public ImageView ivAnsCopy;
        public ImageView ivAnsShare;
        public ImageView ivQueCopy;
        public ImageView ivQueShare;
        public TextView tvAnswer;
        public TextView tvQuestion;

        public MyViewHolder(View view) {
            super(view);
            this.cardView = view.findViewById(R.id.cv_main);
            this.tvQuestion = view.findViewById(R.id.tv_question);
            this.ivQueCopy = view.findViewById(R.id.iv_question_copy);
            this.ivQueShare = view.findViewById(R.id.iv_question_share);
            this.tvAnswer = view.findViewById(R.id.tv_answer);
            this.ivAnsCopy = view.findViewById(R.id.iv_answer_copy);
            this.ivAnsShare = view.findViewById(R.id.iv_answer_share);
        }
    }

    public DareAdapter(Context context) {
        this.context = context;
        // The cast assumes the clipboard service is returned for this context.
        this.clipboard = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_dare, viewGroup, false));
    }

    public void onBindViewHolder(MyViewHolder myViewHolder, int position) {
        try {
            // Held in a final local so that each listener acts on the Dare bound at this moment.
            final Dare dare = this.listDares.get(position);
            // Concatenating with "" shows a null question or answer as the text "null". The copy
            // and share actions below pass the raw field instead.
            myViewHolder.tvQuestion.setText("" + dare.question);
            myViewHolder.tvAnswer.setText("" + dare.answer);
            myViewHolder.ivQueCopy.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The label names the clip, and only dare.question becomes its text.
                    clipboard.setPrimaryClip(ClipData.newPlainText("Dare Question", dare.question));
                    Toast.makeText(context, "Question copied", Toast.LENGTH_SHORT).show();
                }
            });
            myViewHolder.ivQueShare.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // The text/plain type and EXTRA_TEXT together let the chooser offer any app
                    // that accepts plain text.
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, dare.question);
                    // The intent has no FLAG_ACTIVITY_NEW_TASK, so the context given to the
                    // constructor needs to be an Activity for startActivity to succeed.
                    context.startActivity(Intent.createChooser(intent, "Share via"));
                }
            });
            myViewHolder.ivAnsCopy.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Same as the question copy, but with its own label and toast so the user can
                    // tell which field was copied.
                    clipboard.setPrimaryClip(ClipData.newPlainText("Dare Answer", dare.answer));
                    Toast.makeText(context, "Answer copied", Toast.LENGTH_SHORT).show();
                }
            });
            myViewHolder.ivAnsShare.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, dare.answer);
                    context.startActivity(Intent.createChooser(intent, "Share via"));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even if binding threw above, so a row that failed to bind can still animate.
        setAnimation(myViewHolder.cardView, position);
    }

    private void setAnimation(View view, int position) {
        // Only positions beyond the highest animated so far slide in. Binding 0 to 4 animates 1 to
        // 4, and later rebinding 2 does not.
        if (position > this.lastPosition) {
            view.startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.push_left_in));
            this.lastPosition = position;
        }
    }

    public int getItemCount() {
        return this.listDares.size();
    }

    public void addAll(List<Dare> list) {
        try {
            this.listDares.clear();
            // The old contents are dropped, not merged. Passing the same list twice shows each
            // item once.
            this.listDares.addAll(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }
}
