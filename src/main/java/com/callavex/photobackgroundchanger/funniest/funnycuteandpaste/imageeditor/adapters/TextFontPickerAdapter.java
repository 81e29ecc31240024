/*
 * Shows each Typeface from the supplied list as a row whose text is the string resource
 * R.string.abc drawn in that typeface, and reports taps to an optional listener.
 * onCreateViewHolder inflates item_typeface_font and onBindViewHolder applies the typeface. The
 * click handler in ViewHolder looks up the typeface at tap time and passes it to the listener. The
 * listener can be set at any time after construction, and taps are ignored while it is null.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.R;

import java.util.List;

public class TextFontPickerAdapter extends RecyclerView.Adapter<TextFontPickerAdapter.ViewHolder> {
    private Context context;
    private List<Typeface> typefaces;

    public TextFontPickerAdapter(Context context, List<Typeface> typefaces) {
        this.context = context;
        this.typefaces = typefaces;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_typeface_font, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Typeface typeface = typefaces.get(position);

        // Every row shows the same sample text, so only the typeface tells the rows apart.
        holder.tv_font.setText(context.getResources().getString(R.string.abc));

        holder.tv_font.setTypeface(typeface);
    }

    @Override
    public int getItemCount() {
        return typefaces.size();
    }

    public void setOnTextFontPickerClickListener(OnTextFontListener onTextFontPickerClickListener) {
        this.onTextFontPickerClickListener = onTextFontPickerClickListener;
    }

    /**
     * The click handler reads this field when a tap happens, so setting it later also affects rows
     * that are already on screen.
     */
    private OnTextFontListener onTextFontPickerClickListener;

    public interface OnTextFontListener {
        void onTextFontPickerClickListener(Typeface typeface);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_font;

        ViewHolder(View view) {
            super(view);

            tv_font = view.findViewById(R.id.tv_font);

            // The position is read at click time rather than when the holder is built, because
            // RecyclerView reuses one holder for different positions as the list scrolls.
            view.setOnClickListener(v -> {
                if (onTextFontPickerClickListener != null) {
                    onTextFontPickerClickListener.onTextFontPickerClickListener(typefaces.get(getAdapterPosition()));
                }
            });

        }
    }
}
