/*
 * Full-screen text entry. show() puts the starting text and colour in the arguments and the
 * typeface in a field, then shows the fragment. onCreateView loads them into the EditText and
 * builds one clickable swatch for each COLORS entry plus a horizontal font picker filled by
 * getFonts; each pick updates colorCode or typeface and the preview at once. Done hides the
 * keyboard and dismisses, then calls the listener with text, colour and typeface when the text is
 * not empty. Without a listener set through setOnTextEditorListener, Done only closes the dialog.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.editor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.R;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.adapters.TextFontPickerAdapter;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.config.Configuration;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Full-screen dialog to type a text and choose its colour and a font of the font pack. Done hands
 * them to the listener.
 */
public class TextEditorDialogFragment extends DialogFragment {
    public static final String TAG = TextEditorDialogFragment.class.getSimpleName();
    private static final String EXTRA_INPUT_TEXT = "extra_input_text";
    private static final String EXTRA_COLOR_CODE = "extra_color_code";
    /**
     * One swatch for each entry, shown left to right in this order.
     */
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, Color.MAGENTA, Color.GRAY, 0xFFFF9800};

    private EditText addTextEditText;
    private int colorCode;
    /**
     * Only the text and colour go in the arguments; the typeface and listener are plain fields, so
     * an instance the framework recreates starts with both null.
     */
    private Typeface typeface;
    private TextEditor textEditor;

    public interface TextEditor {
        void onDone(String inputText, int colorCode, Typeface typeface);
    }

    public static TextEditorDialogFragment show(@NonNull AppCompatActivity appCompatActivity,
                                                @NonNull String inputText, int colorCode, Typeface typeface) {
        Bundle args = new Bundle();
        args.putString(EXTRA_INPUT_TEXT, inputText);
        args.putInt(EXTRA_COLOR_CODE, colorCode);
        TextEditorDialogFragment fragment = new TextEditorDialogFragment();
        fragment.setArguments(args);
        // Set before show so onCreateView finds it when the view is built.
        fragment.typeface = typeface;
        fragment.show(appCompatActivity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    public static TextEditorDialogFragment show(@NonNull AppCompatActivity appCompatActivity) {
        // Starts empty, in white, with the default typeface.
        return show(appCompatActivity, "", Color.WHITE, null);
    }

    public void setOnTextEditorListener(TextEditor textEditor) {
        this.textEditor = textEditor;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // The window is stretched to the whole screen behind a semi-transparent dark backdrop.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xB3000000));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_text_dialog, container, false);
        addTextEditText = view.findViewById(R.id.add_text_edit_text);
        // requireArguments throws when the fragment was created without arguments, which show()
        // always supplies.
        Bundle args = requireArguments();
        addTextEditText.setText(args.getString(EXTRA_INPUT_TEXT));
        colorCode = args.getInt(EXTRA_COLOR_CODE);
        addTextEditText.setTextColor(colorCode);
        if (typeface != null) {
            addTextEditText.setTypeface(typeface);
        }

        LinearLayout colorRow = view.findViewById(R.id.add_text_color_row);
        int size = getResources().getDimensionPixelSize(R.dimen.text_color_size);
        for (final int color : COLORS) {
            View swatch = new View(getContext());
            swatch.setBackgroundColor(color);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Each swatch gets a quarter of its size as margin on both sides: a 40 px swatch has
            // 10 px per side, so 20 px between neighbours.
            params.setMargins(size / 4, 0, size / 4, 0);
            swatch.setOnClickListener(v -> {
                // The chosen colour lives only in colorCode until Done passes it on.
                colorCode = color;
                addTextEditText.setTextColor(color);
            });
            colorRow.addView(swatch, params);
        }

        RecyclerView fontPicker = view.findViewById(R.id.add_text_font_picker_recycler_view);
        fontPicker.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        TextFontPickerAdapter fontAdapter = new TextFontPickerAdapter(getContext(), getFonts());
        fontAdapter.setOnTextFontPickerClickListener(font -> {
            typeface = font;
            addTextEditText.setTypeface(font);
        });
        fontPicker.setAdapter(fontAdapter);

        view.findViewById(R.id.add_text_done_tv).setOnClickListener(v -> {
            InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            dismiss();
            String inputText = addTextEditText.getText().toString();
            // Empty text skips the callback, so closing with nothing typed adds nothing.
            if (!inputText.isEmpty() && textEditor != null) {
                textEditor.onDone(inputText, colorCode, typeface);
            }
        });
        return view;
    }

    /**
     * The fonts of the font pack unzipped in the app folder; files that are no font are skipped.
     */
    private List<Typeface> getFonts() {
        List<Typeface> fonts = new ArrayList<>();
        // listFiles returns null when the Font folder is missing or is not a directory; the list
        // is then empty.
        File[] files = new File(new Util(requireActivity()).getApkFolder() + Configuration.FONT_NAME).listFiles();
        if (files != null) {
            // Sorting by path keeps the picker's order the same from one opening to the next.
            Arrays.sort(files);
            for (File file : files) {
                try {
                    // Typeface.createFromFile throws a RuntimeException for a file it cannot read
                    // as a font; such files are left out of the list.
                    fonts.add(Typeface.createFromFile(file));
                } catch (RuntimeException ignored) {
                }
            }
        }
        return fonts;
    }
}
