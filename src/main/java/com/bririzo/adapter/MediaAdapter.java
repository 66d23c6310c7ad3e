/*
 * Shows Status media files as grid cells. For each cell it builds a thumbnail from the file on
 * disk and hands it to Glide, with an animated spinner running until the load ends. Taps on the
 * thumbnail, download and delete icons go to the OnItemClickListener. addAll replaces the list,
 * redraws it, and then calls onNotifyDataChange so the owner can react to the new contents. Rows
 * use the same furthest-position slide-in rule as the other adapters.
 */
package com.bririzo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bririzo.R;
import com.bririzo.util.SquareImageView;
import com.bririzo.util.Status;

import java.util.ArrayList;
import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MyViewHolder> {
    /**
     * Public, so callers can read or change it directly. Changes made that way do not show until
     * the adapter is notified.
     */
    public ArrayList<Status> listStatuses = new ArrayList<>();
    int lastPosition = 0;
    private Context context;
    String mediaType;
    OnItemClickListener onItemClickListener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CardView cardview;
        public ImageView ivDelete;
        public ImageView ivDownload;
        public ImageView ivProgressBar;
        public SquareImageView ivThumbnail;

        public MyViewHolder(View view) {
            super(view);
            this.cardview = view.findViewById(R.id.card_view);
            this.ivThumbnail = view.findViewById(R.id.iv_thumbnail);
            this.ivDownload = view.findViewById(R.id.iv_download);
            this.ivDelete = view.findViewById(R.id.iv_delete);
            this.ivProgressBar = view.findViewById(R.id.ivProgressBar);
        }
    }

    public interface OnItemClickListener {
        void onDeleteClick(Status status, int position);

        void onDownloadClick(Status status);

        void onItemClick(Status status, int position);

        /**
         * Called from addAll after every replacement of the list, including one whose copy failed.
         */
        void onNotifyDataChange();

        void onShareClick(Status status);
    }

    public MediaAdapter(Context context, String mediaType, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.mediaType = mediaType;
        this.onItemClickListener = onItemClickListener;
    }

    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_media, viewGroup, false));
    }

    public void onBindViewHolder(final MyViewHolder myViewHolder, final int position) {
        // Read outside the try, so an out-of-range position throws from onBindViewHolder instead
        // of being printed.
        final Status status = this.listStatuses.get(position);
        try {
            myViewHolder.ivProgressBar.setVisibility(View.VISIBLE);
            // The progress view's background has to be an AnimationDrawable. Otherwise the cast
            // fails, the error is printed, and neither the thumbnail nor the click listeners are
            // set up for this row.
            final AnimationDrawable spinner = (AnimationDrawable) myViewHolder.ivProgressBar.getBackground();
            spinner.start();
            // Glide receives a Bitmap that getThumbnail has already built, so the file decoding
            // happens on the binding thread each time a row is bound.
            Glide.with(this.context).load(getThumbnail(status)).listener(new RequestListener<Drawable>() {
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // The spinner is stopped on failure too, so a missing file does not leave it
                    // running.
                    spinner.stop();
                    myViewHolder.ivProgressBar.setVisibility(View.GONE);
                    // Returning false lets Glide carry on with its usual handling of the target
                    // after this listener.
                    return false;
                }

                public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    spinner.stop();
                    myViewHolder.ivProgressBar.setVisibility(View.GONE);
                    return false;
                }
            }).into(myViewHolder.ivThumbnail);
            myViewHolder.ivThumbnail.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // position is the one at bind time. It is not updated if items shift without a
                    // rebind.
                    onItemClickListener.onItemClick(status, position);
                }
            });
            myViewHolder.ivDownload.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onItemClickListener.onDownloadClick(status);
                }
            });
            myViewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onItemClickListener.onDeleteClick(status, position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        setAnimation(myViewHolder.cardview, position);
    }

    private void setAnimation(View view, int position) {
        if (position > this.lastPosition) {
            view.startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.push_left_in));
            this.lastPosition = position;
        }
    }

    public int getItemCount() {
        return this.listStatuses.size();
    }

    public void addAll(List<Status> list) {
        try {
            this.listStatuses.clear();
            this.listStatuses.addAll(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
        // Runs after the redraw, and also when copying the new list failed and left the adapter
        // empty.
        this.onItemClickListener.onNotifyDataChange();
    }

    public Bitmap getThumbnail(Status status) {
        // Videos get a frame thumbnail at MICRO_KIND size. Any other status is treated as an image
        // file.
        if (status.isVideo()) {
            return ThumbnailUtils.createVideoThumbnail(status.getFilePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
        }
        // The whole image is decoded first, then scaled and centre-cropped to 192 by 192 pixels.
        return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(status.getFilePath()), 192, 192);
    }
}
