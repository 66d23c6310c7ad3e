/*
 * Shows category strings as cards and reports a tapped category to the listener given in the
 * constructor. addAll replaces the whole list and redraws every row. Rows slide in with
 * push_left_in only when their position is beyond the furthest one already animated.
 */
package com.bririzo.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.bririzo.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<String> listCategory = new ArrayList<>();
    /**
     * Highest position animated so far. It never goes down, not even when addAll replaces the
     * list, so after a reload only rows past the old maximum slide in.
     */
    int lastPosition = 0;
    OnCategorySelectionListener onCategorySelectionListener;

    public interface OnCategorySelectionListener {
        void onCategoryClick(String category);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public TextView tvName;

        public MyViewHolder(View view) {
            super(view);
            this.cardView = view.findViewById(R.id.cv_main);
            this.tvName = view.findViewById(R.id.tv_category);
        }
    }

    public CategoryAdapter(Context context, OnCategorySelectionListener onCategorySelectionListener) {
        this.context = context;
        this.onCategorySelectionListener = onCategorySelectionListener;
    }

    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_category, viewGroup, false));
    }

    public void onBindViewHolder(MyViewHolder myViewHolder, int position) {
        // A failure while binding is printed and dropped, and the animation below still runs.
        try {
            final String category = this.listCategory.get(position);
            // Concatenating with "" turns a null category into the text "null" instead of
            // throwing.
            myViewHolder.tvName.setText("" + category);
            // Only the text view gets a click listener here, so a tap elsewhere on the card is not
            // reported.
            myViewHolder.tvName.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onCategorySelectionListener.onCategoryClick(category);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        setAnimation(myViewHolder.cardView, position);
    }

    private void setAnimation(View view, int position) {
        // Example: binding positions 0, 1, 2, 3 while scrolling down animates 1, 2 and 3.
        // Scrolling back up to 1 does not animate, because 1 is not greater than 3.
        if (position > this.lastPosition) {
            view.startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.push_left_in));
            this.lastPosition = position;
        }
    }

    public int getItemCount() {
        return this.listCategory.size();
    }

    public void addAll(List<String> list) {
        try {
            // The list is cleared first. If addAll then throws, for example on a null list, the
            // adapter stays empty and notifyDataSetChanged still redraws it that way.
            this.listCategory.clear();
            this.listCategory.addAll(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }
}
