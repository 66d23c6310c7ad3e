/*
 * Lists GroupInfo entries by their groupName. A tap passes the whole GroupInfo object to the
 * listener given in the constructor. addAll swaps the whole data set and redraws every row. Rows
 * slide in once, in the order they are first bound.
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
import com.bririzo.model.GroupInfo;

import java.util.ArrayList;
import java.util.List;

public class GroupsAdapter extends RecyclerView.Adapter<GroupsAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<GroupInfo> listGroups = new ArrayList<>();
    /**
     * Highest position animated so far. It is shared by every row and survives addAll, so
     * replacing the list does not restart the slide-in effect.
     */
    int lastPosition = 0;
    /**
     * Supplied by the constructor and called directly on a tap. A null listener would make the tap
     * throw.
     */
    OnGroupClickListener onGroupClickListener;

    public interface OnGroupClickListener {
        void onGroupClick(GroupInfo groupInfo);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public TextView tvGroupName;

        public MyViewHolder(View view) {
            super(view);
            this.cardView = view.findViewById(R.id.cv_main);
            this.tvGroupName = view.findViewById(R.id.tv_group_name);
        }
    }

    public GroupsAdapter(Context context, OnGroupClickListener onGroupClickListener) {
        this.context = context;
        this.onGroupClickListener = onGroupClickListener;
    }

    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_group, viewGroup, false));
    }

    public void onBindViewHolder(MyViewHolder myViewHolder, int position) {
        try {
            // Captured final so that each row's click reports the GroupInfo it was bound with,
            // even after the holder is recycled for another row.
            final GroupInfo groupInfo = this.listGroups.get(position);
            // The "" prefix makes a null groupName show as the text "null".
            myViewHolder.tvGroupName.setText("" + groupInfo.groupName);
            // The click is attached to the name text rather than the card, so only taps on the
            // text reach the listener.
            myViewHolder.tvGroupName.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onGroupClickListener.onGroupClick(groupInfo);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called outside the try, so the row still animates when binding fails.
        setAnimation(myViewHolder.cardView, position);
    }

    /**
     * Animates a position only when it exceeds lastPosition, then raises lastPosition. Since it
     * starts at 0, the first row is never animated.
     */
    private void setAnimation(View view, int position) {
        if (position > this.lastPosition) {
            view.startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.push_left_in));
            this.lastPosition = position;
        }
    }

    public int getItemCount() {
        return this.listGroups.size();
    }

    public void addAll(List<GroupInfo> list) {
        try {
            // Clearing before adding makes the adapter show exactly the given list. If the addAll
            // below throws, the list stays empty.
            this.listGroups.clear();
            this.listGroups.addAll(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }
}
