/*
 * Shows ButtonModel entries as rows with a name and an image, and tints the row at row_index with
 * textLightIndigo while every other row uses maincolor. row_index is static, so all instances of
 * this adapter share it. The constructor resets it to -1, and setBottomRowIndex changes it from
 * outside.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.R;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.models.ButtonModel;

import java.util.List;

public class funnyFirstBottomAdapter extends RecyclerView.Adapter<funnyFirstBottomAdapter.ViewHolder> {

    /**
     * The value -1 matches no position, so no row is highlighted. Because the field is static,
     * building a new adapter also clears the highlight for any other live instance.
     */
    private static int row_index = -1;
    private Activity activity;
    private List<ButtonModel> buttonModels;

    public funnyFirstBottomAdapter(Activity act, List<ButtonModel> buttonModel) {
        activity = act;
        buttonModels = buttonModel;
        row_index = -1;
    }

    /**
     * This only stores the index. Rows that are already bound keep their old tint until the caller
     * makes the adapter rebind them, for example with notifyDataSetChanged.
     */
    public static void setBottomRowIndex(int index) {
        row_index = index;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_first_header, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ButtonModel model = buttonModels.get(position);
        holder.tv_item.setText(model.getName());
        // The value of model.getId() is handed to Glide as the image source.
        Glide.with(activity).load(model.getId()).into(holder.iv_item);
        // Both branches set the image filter and the text color because holders are recycled.
        // Without the else branch, a holder highlighted at position 2 and later rebound to
        // position 5 would keep the indigo tint.
        if (row_index == position) {
            holder.iv_item.setColorFilter(ContextCompat.getColor(activity, R.color.textLightIndigo));
            holder.tv_item.setTextColor(ContextCompat.getColor(activity, R.color.textLightIndigo));
        } else {
            holder.iv_item.setColorFilter(ContextCompat.getColor(activity, R.color.maincolor));
            holder.tv_item.setTextColor(ContextCompat.getColor(activity, R.color.maincolor));
        }
    }

    @Override
    public int getItemCount() {
        return buttonModels.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_item;
        ImageView iv_item;
        LinearLayout ll_item;

        ViewHolder(View v) {
            super(v);
            tv_item = v.findViewById(R.id.tv_item);
            iv_item = v.findViewById(R.id.iv_item);
            ll_item = v.findViewById(R.id.ll_item);

        }
    }
}
