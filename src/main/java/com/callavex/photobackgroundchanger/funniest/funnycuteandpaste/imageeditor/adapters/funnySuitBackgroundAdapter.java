/*
 * Shows background choices from a list of file paths. Position 0 is a fixed entry: a black tile
 * showing the back_back drawable, loaded through Glide. Every other position decodes its file
 * directly into the row's ImageView and shows a lock overlay unless
 * util.checkSuitUnlocked(position) returns true. Each bind sets the background, the loader, the
 * lock overlay and the image, so a recycled holder keeps nothing from the row it showed before.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.R;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils.Util;

import java.io.File;
import java.util.List;

public class funnySuitBackgroundAdapter extends RecyclerView.Adapter<funnySuitBackgroundAdapter.ViewHolder> {

    private Activity activity;
    private List<String> imageList;
    private Util util;

    public funnySuitBackgroundAdapter(Activity act, List<String> imgList) {
        activity = act;
        imageList = imgList;
        util = new Util(act);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_background, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position 0 never reads imageList, so the list's first entry only reserves that slot. For
        // example, a list of five paths gives one fixed tile and four decoded images.
        if (position == 0) {
            holder.ll_back.setBackgroundColor(Color.BLACK);
            holder.pb_loader.setVisibility(View.GONE);
            holder.rl_locked_suit.setVisibility(View.GONE);
            // DiskCacheStrategy.ALL lets Glide keep both the source data and the transformed
            // resource on disk for later binds.
            Glide.with(activity).load(R.drawable.back_back).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.iv_small);

        } else {

            // The lock state is decided separately for each position. For example, position 3
            // shows rl_locked_suit when checkSuitUnlocked(3) returns false. Both branches set the
            // visibility so that a recycled holder does not keep the previous row's overlay.
            if (util.checkSuitUnlocked(position)) {
                holder.rl_locked_suit.setVisibility(View.GONE);
            } else {
                holder.rl_locked_suit.setVisibility(View.VISIBLE);
            }

            // This resets the background, because a holder recycled from position 0 would
            // otherwise stay black.
            holder.ll_back.setBackgroundColor(ContextCompat.getColor(activity, R.color.maincolor));

            try {
                // The loader is hidden before decoding because the decode below is synchronous and
                // runs within onBindViewHolder, on the UI thread. Nothing is left pending to wait
                // for.
                holder.pb_loader.setVisibility(View.GONE);
                // The file is decoded at full size. An unreadable file makes decodeFile return
                // null, which clears the image, and so does an exception or OutOfMemoryError.
                Bitmap bitmap = BitmapFactory.decodeFile(new File(imageList.get(position)).getPath());
                // The decoded bitmap replaces whatever the recycled holder showed before,
                // including the back_back drawable from position 0.
                holder.iv_small.setImageBitmap(bitmap);
            } catch (Exception | OutOfMemoryError e) {
                holder.iv_small.setImageBitmap(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count includes slot 0, even though that entry's path is never displayed.
        return imageList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout ll_back;
        ImageView iv_small;
        ProgressBar pb_loader;
        /**
         * This overlay covers items that are still locked. It is always hidden at position 0.
         */
        RelativeLayout rl_locked_suit;

        ViewHolder(View v) {
            super(v);
            iv_small = v.findViewById(R.id.iv_small);
            ll_back = v.findViewById(R.id.ll_back);
            pb_loader = v.findViewById(R.id.pb_loader);
            rl_locked_suit = v.findViewById(R.id.rl_locked_suit);
        }
    }
}
