/*
 * Lists images given as file path strings, loading each file with Glide into the row's ImageView.
 * Null or empty paths show the no_image drawable instead.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.R;

import java.io.File;
import java.util.ArrayList;

public class funnyAdapter extends RecyclerView.Adapter<funnyAdapter.ViewHolder> {
    private Activity activity;
    private ArrayList<String> imageList;

    public funnyAdapter(Activity activity, ArrayList<String> imageList) {
        this.activity = activity;
        this.imageList = imageList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.funnyitem_folder, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        String item = imageList.get(position);

        // A null or empty entry is not treated as a file. For example, an entry of "" falls to the
        // else branch and shows R.drawable.no_image.
        if (item != null && !item.isEmpty()) {
            // The signature is the current time in milliseconds, so each bind gets a new cache
            // key. Glide therefore rereads the file instead of reusing a cached image, and a file
            // rewritten at the same path shows its new content.
            Glide.with(activity).load(new File(item)).apply(new RequestOptions().signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))).into(holder.iv_image);
        } else {
            Glide.with(activity).load(R.drawable.no_image).into(holder.iv_image);
        }

    }

    @Override
    public int getItemCount() {
        // The count comes from the list passed to the constructor, so later changes to that list
        // appear only after the caller notifies the adapter.
        return imageList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_image;

        ViewHolder(View view) {
            super(view);
            iv_image = view.findViewById(R.id.iv_image);
        }
    }

}
