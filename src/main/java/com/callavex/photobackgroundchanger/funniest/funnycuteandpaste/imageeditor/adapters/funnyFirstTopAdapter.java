/*
 * Shows ButtonModel entries as rows with a name and an image, and tints the row at the static
 * top_row_index with textLightIndigo while every other row uses maincolor. It works like the
 * bottom adapter, with two differences. The constructor leaves the index as it is, so a selection
 * made through setTopRowIndex carries over to new instances. Binding errors are reported as a
 * toast through Util instead of propagating.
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
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils.Util;

import java.util.List;

public class funnyFirstTopAdapter extends RecyclerView.Adapter<funnyFirstTopAdapter.ViewHolder> {
    /**
     * This is a separate static field from the bottom adapter's index, so the two highlights are
     * independent. It starts at -1, which means no row is highlighted.
     */
    private static int top_row_index = -1;
    private Activity activity;
    private List<ButtonModel> buttonModels;
    private String flag;
    private Util util;

    public funnyFirstTopAdapter(Activity act, List<ButtonModel> buttonModel, String flag) {
        activity = act;
        buttonModels = buttonModel;
        this.flag = flag;
        // In the code shown, this helper is used only to show the binding-error toast.
        util = new Util(act);
    }

    /**
     * This only stores the index. The caller must make the adapter rebind its rows before the new
     * highlight appears.
     */
    public static void setTopRowIndex(int index) {
        top_row_index = index;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        try {
            // The flag is compared case-insensitively with "first", but both branches inflate
            // item_first_header. As a result, the flag does not change how a row looks.
            if (flag.equalsIgnoreCase("first")) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_first_header, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_first_header, parent, false);
            }
        } catch (Exception e) {

        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Any Exception or OutOfMemoryError raised while binding is caught and shown as a toast. A
        // row may then be left partly bound, for example with its text set but no tint applied.
        try {
            final ButtonModel model = buttonModels.get(position);
            holder.tv_item.setText(model.getName());
            Glide.with(activity).load(model.getId()).into(holder.iv_item);

            // Both branches set the colors because holders are recycled. A holder tinted for
            // position 1 and then reused for position 4 must be reset to maincolor.
            if (top_row_index == position) {
                holder.iv_item.setColorFilter(ContextCompat.getColor(activity, R.color.textLightIndigo));
                holder.tv_item.setTextColor(ContextCompat.getColor(activity, R.color.textLightIndigo));
            } else {
                holder.iv_item.setColorFilter(ContextCompat.getColor(activity, R.color.maincolor));
                holder.tv_item.setTextColor(ContextCompat.getColor(activity, R.color.maincolor));
            }
        } catch (Exception | OutOfMemoryError e) {
            util.toast(activity.getString(R.string.something_went_wrong));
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
