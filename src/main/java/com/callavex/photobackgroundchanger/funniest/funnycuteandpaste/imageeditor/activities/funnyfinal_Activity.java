/*
 * Runs the last editing screen. It loads the image at the edited-image path into an editor view
 * and offers two rows of five buttons, whose taps go to SetOnClickAction by row and position. Most
 * tools first flatten any stickers or text into the image through saveImage, then open their own
 * screen. saveImage and saveImageToBitmap share the flagSave field: the first records the pending
 * action and the second picks the follow-up from it, so a permission round trip can resume the
 * same action. Results that come back through the listener callbacks replace the shown bitmap and
 * are written again with the "filterApplied" action.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.MediaScanner;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.R;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.adapters.funnyFirstBottomAdapter;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.adapters.funnyFirstTopAdapter;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.config.Configuration;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.editor.Editor;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.editor.EditorView;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.editor.OnEditorListener;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.editor.TextEditorDialogFragment;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.editor.ViewType;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.fragments.DialogFragment;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.listeners.BlurImageSavedListener;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.listeners.BottomDialogCloseListener;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.listeners.CartoonFilterListener;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.listeners.EmojiListener;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.listeners.FilterImageSavedListener;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.listeners.MagicBrushSavedListener;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.listeners.RecyclerItemClickListener;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.listeners.StickerListener;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.listeners.TextureListener;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.models.ButtonModel;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils.ClipArt;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils.JSONResponse;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils.TextArtView;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils.Util;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements nine listener interfaces so that dialogs, the editor and the tool objects built in
 * onCreate can call back into this screen with emojis, stickers and finished bitmaps.
 */
public class funnyfinal_Activity extends AppCompatActivity
        implements MagicBrushSavedListener, CartoonFilterListener, OnEditorListener,
        EmojiListener, StickerListener,
        BottomDialogCloseListener, FilterImageSavedListener, BlurImageSavedListener,
        TextureListener {

    /**
     * The root content view, used as the snackbar anchor. Where the code checks for null, it falls
     * back to a toast.
     */
    View view;
    private EditorView mPhotoEditorView;
    /**
     * Its addedViews list is the count of overlays on the image. Each tool button checks whether
     * that list is empty before deciding to ask about flattening.
     */
    private Editor mPhotoEditor;
    private Util util;

    DialogFragment dialogFragment;
    RecyclerView rv_header, rv_bottom;

    /**
     * These instances are created with new only so that this activity can register itself as their
     * result listener. Navigation itself uses Intents to the same classes.
     */
    BlurActivity blurActivity;
    TextureActivity textureActivity;
    MagicBrushActivity magicBrushActivity;
    ArtActivity artActivity;

    /**
     * The pending save action. saveImage sets it, and saveImageToBitmap,
     * onRequestPermissionsResult and onActivityResult read it. The values used are focus,
     * magicBrush, texture, toon, reset, filter, save and filterApplied. The initial empty string,
     * like "save", falls into the branch that writes a new timestamped file.
     */
    private String flagSave = "";
    /**
     * Private preferences. The boolean stored under the first required permission name is set to
     * true after each save attempt made without permission, and it decides whether the user is
     * sent to app settings.
     */
    private SharedPreferences storage_permission;
    /**
     * A static copy of the bitmap decoded in onCreate. The reset button restores it, so it keeps
     * the image as it was when this screen opened.
     */
    public static Bitmap oldBitmap;
    /**
     * Filled from the edited-image file when the user agrees to flatten overlays before a tool,
     * and set back to null once a "filterApplied" save succeeds.
     */
    public static Bitmap beforeFilterBitmap;
    public InterstitialAd mInterstitialAd;
    /**
     * Assigned only inside the post callback in onCreate. Until layout has run it is still null
     * when clip art or text art is created.
     */
    Utils utils;

    /**
     * The id of the text art that was created or clicked last.
     */
    int selectedView;

    List<ButtonModel> topButtonModels = new ArrayList<>();
    List<ButtonModel> bottomButtonModels = new ArrayList<>();

    funnyFirstTopAdapter topAdapter;
    funnyFirstBottomAdapter bottomAdapter;

    /**
     * Pre-incremented before each use, so ids start at 1. Clip art and text art share this one
     * counter, so their ids are unique across both kinds, and the close handlers rely on that when
     * they match by id.
     */
    int counter = 0;
    /**
     * Kept so DisableStickerViews can reach every clip art. Entries stay in this list after their
     * view is closed.
     */
    ArrayList<ClipArt> clipArts = new ArrayList<>();
    ArrayList<TextArtView> textArtViews = new ArrayList<>();

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A permitAll policy lifts StrictMode's main-thread disk and network checks for this
        // thread. The bitmap decoding and PNG writing in this class run on the main thread.
        StrictMode.ThreadPolicy policy =
                new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.funnyactivity_final);
        util = new Util(funnyfinal_Activity.this);

        util.logFirebaseEvent("Final Activity");

        // The first interstitial load starts here, so an ad may be ready by the time
        // showInterstitialAd checks isLoaded.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        requestNewInterstitial();

        storage_permission = getSharedPreferences(Configuration.STORAGE_PERMISSION_PREF,
                Context.MODE_PRIVATE);

        view = findViewById(android.R.id.content);

        rv_header = findViewById(R.id.rv_header);
        rv_bottom = findViewById(R.id.rv_bottom);
        mPhotoEditorView = findViewById(R.id.photoEditorView);

        // This instance gets the emoji, sticker and close listeners. showBottomSheetDialog shows a
        // separate instance.
        dialogFragment = new DialogFragment();
        dialogFragment.setEmojiListener(this);
        dialogFragment.setStickerListener(this);
        dialogFragment.setBottomCloseListener(this);

        blurActivity = new BlurActivity();
        textureActivity = new TextureActivity();
        textureActivity.setOnTextureSave(this);
        magicBrushActivity = new MagicBrushActivity();
        magicBrushActivity.SetOnMagicBrushListener(this);
        artActivity = new ArtActivity();
        artActivity.setOnCartoonListener(this);

        blurActivity.setOnBlurSavedListener(this);
        NeonBrushActivity neonBrushActivity = new NeonBrushActivity();
        neonBrushActivity.setOnFilterImageSavedListener(this);

        // Pinch scaling of text is turned on for the editor that wraps the view found above.
        mPhotoEditor = new Editor.Builder(this, mPhotoEditorView)
                .setPinchTextScalable(true).build();
        // post defers the call until after layout, so getWidth and getHeight return measured sizes
        // rather than 0. The same width and height pair is passed for both arguments.
        mPhotoEditorView.post(() -> {
            utils = Utils.getInstance(this,
                    new int[]{mPhotoEditorView.getWidth(), mPhotoEditorView.getHeight()},
                    new int[]{mPhotoEditorView.getWidth(), mPhotoEditorView.getHeight()});
        });
        // Builds both button rows before the image is loaded, so they exist even if the screen
        // then finishes.
        ResetAdapters();
        // getPath returns the constant's path string. It is empty only when the constant itself is
        // empty, and that case goes to the else branch.
        String path = new File(Configuration.EDITED_IMAGE_PATH).getPath();
        if (!path.isEmpty()) {
            Bitmap bitmap = null;
            try {
                // decodeFile returns null for a missing or undecodable file. OutOfMemoryError is
                // caught as well, so an image too large to decode also ends in the invalid-image
                // branch instead of a crash.
                bitmap = BitmapFactory.decodeFile(path);
            } catch (Exception | OutOfMemoryError e) {
            }
            if (bitmap != null) {
                // Kept for the reset button before anything is drawn over it.
                oldBitmap = bitmap;
                mPhotoEditorView.getSource().setImageBitmap(bitmap);
                // The editor listener is attached only after a valid image is shown.
                mPhotoEditor.setOnPhotoEditorListener(funnyfinal_Activity.this);
            } else {
                if (view != null)
                    util.snackBar(view, getString(R.string.image_invalid));
                else
                    util.toast(getString(R.string.image_invalid));
                // With no usable image the screen closes right after the message.
                finish();
            }
        } else {
            if (view != null)
                util.snackBar(view, getString(R.string.image_invalid));
            else
                util.toast(getString(R.string.image_invalid));
            finish();
        }
    }

    /**
     * Rebuilds the bottom row from scratch each time it is called. The clear stops ResetAdapters,
     * which runs again from onResume and the dialog callbacks, from stacking duplicate buttons.
     * List order fixes the positions SetOnClickAction uses: 0 sticker, 1 text, 2 doodle, 3 save, 4
     * folder.
     */
    private void SetBottomViewAdapter() {

        if (bottomButtonModels.size() > 0) {
            bottomButtonModels.clear();
        }

        bottomButtonModels.add(new ButtonModel(getString(R.string.sticker), "", R.drawable.sticker_btn));
        bottomButtonModels.add(new ButtonModel(getString(R.string.text), "", R.drawable.ic_text));
        bottomButtonModels.add(new ButtonModel(getString(R.string.doodle), "", R.drawable.ic_brush));
        bottomButtonModels.add(new ButtonModel(getString(R.string.save), "", R.drawable.save_btn));
        bottomButtonModels.add(new ButtonModel(getString(R.string.folder), "", R.drawable.folder_btn));

        bottomAdapter = new funnyFirstBottomAdapter(this, bottomButtonModels);
        rv_bottom.setAdapter(bottomAdapter);
        // Five columns place all five buttons in a single row.
        rv_bottom.setLayoutManager(new GridLayoutManager(this, 5));

        rv_bottom.addOnItemTouchListener(new RecyclerItemClickListener(this, rv_bottom, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The highlight indices are static setters on the adapter classes, so a bottom tap
                // clears the top highlight before both adapters redraw.
                funnyFirstTopAdapter.setTopRowIndex(-1);
                funnyFirstBottomAdapter.setBottomRowIndex(position);
                topAdapter.notifyDataSetChanged();
                bottomAdapter.notifyDataSetChanged();
                SetOnClickAction(position, Configuration.BOTTOM);
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));


    }

    /**
     * Routes a tap by row constant and position. Any exception thrown here, including from a
     * dialog builder or startActivity, is caught and dropped.
     */
    private void SetOnClickAction(int position, String row) {
        try {
            // Before any action, the close icons and borders on overlays are turned off, so a
            // capture made by saveImage does not include that chrome.
            DisableStickerViews();
            if (row.equalsIgnoreCase(Configuration.TOP)) {
                // Focus button. When overlays exist, the user chooses: yes decodes the edited file
                // into beforeFilterBitmap and saves with "focus", whose follow-up opens
                // BlurActivity once the overlays are flattened into a file. No opens BlurActivity
                // without saving.
                if (position == 0) {
                    if (mPhotoEditor.addedViews.size() > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getString(R.string.sticker_added_on_image));
                        builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                            String filePath = Configuration.EDITED_IMAGE_PATH;
                            Bitmap bitmap;
                            String path = new File(filePath).getPath();
                            if (!path.isEmpty()) {
                                // The decode runs before saveImage writes, so beforeFilterBitmap
                                // holds the file as it was before flattening. A null decode leaves
                                // the previous value in place.
                                bitmap = BitmapFactory.decodeFile(path);
                                if (bitmap != null) {
                                    beforeFilterBitmap = bitmap;
                                }
                            }
                            saveImage("focus");
                        });
                        builder.setNegativeButton(getString(R.string.no), (dialog, which) -> {
                            dialog.dismiss();
                            startActivity(new Intent(this, BlurActivity.class));
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        startActivity(new Intent(this, BlurActivity.class));
                    }
                } else if (position == 1) {
                    if (mPhotoEditor.addedViews.size() > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getString(R.string.sticker_added_on_image));
                        builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                            String filePath = Configuration.EDITED_IMAGE_PATH;
                            Bitmap bitmap;
                            String path = new File(filePath).getPath();
                            if (!path.isEmpty()) {
                                bitmap = BitmapFactory.decodeFile(path);
                                if (bitmap != null) {
                                    beforeFilterBitmap = bitmap;
                                }
                            }
                            saveImage("magicBrush");
                        });
                        builder.setNegativeButton(getString(R.string.no), (dialog, which) -> {
                            dialog.dismiss();
                            startActivity(new Intent(this, MagicBrushActivity.class));
                        });
                        AlertDialog alert = builder.create();
                        alert.show();

                    } else {
                        startActivity(new Intent(this, MagicBrushActivity.class));
                    }
                } else if (position == 3) {
                    if (mPhotoEditor.addedViews.size() > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getString(R.string.sticker_added_on_image));
                        builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                            String filePath = Configuration.EDITED_IMAGE_PATH;
                            Bitmap bitmap;
                            String path = new File(filePath).getPath();
                            if (!path.isEmpty()) {
                                bitmap = BitmapFactory.decodeFile(path);
                                if (bitmap != null) {
                                    beforeFilterBitmap = bitmap;
                                }
                            }
                            saveImage("toon");
                        });
                        builder.setNegativeButton(getString(R.string.no), (dialog, which) -> {
                            dialog.dismiss();
                            startActivity(new Intent(this, ArtActivity.class));
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        startActivity(new Intent(this, ArtActivity.class));
                    }
                } else if (position == 2) {
                    if (mPhotoEditor.addedViews.size() > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getString(R.string.sticker_added_on_image));
                        builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                            String filePath = Configuration.EDITED_IMAGE_PATH;
                            Bitmap bitmap;
                            String path = new File(filePath).getPath();
                            if (!path.isEmpty()) {
                                bitmap = BitmapFactory.decodeFile(path);
                                if (bitmap != null) {
                                    beforeFilterBitmap = bitmap;
                                }
                            }
                            saveImage("texture");
                        });
                        builder.setNegativeButton(getString(R.string.no), (dialog, which) -> {
                            dialog.dismiss();
                            startActivity(new Intent(this, TextureActivity.class));
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        startActivity(new Intent(this, TextureActivity.class));
                    }
                } else if (position == 4) {
                    // Reset removes every overlay, shows the bitmap decoded in onCreate again, and
                    // writes it through the "reset" action, whose only follow-up is a snackbar.
                    mPhotoEditor.clearAllViews();
                    mPhotoEditorView.getSource().setImageBitmap(oldBitmap);
                    saveImage("reset");
                }
            } else if (row.equalsIgnoreCase(Configuration.BOTTOM)) {
                if (position == 0) {
                    // Sticker button. A picked sticker comes back through onStickerClick.
                    showBottomSheetDialog();
                } else if (position == 1) {
                    // Text button. The entered text, color and typeface are placed as a new text
                    // art with a default entity.
                    TextEditorDialogFragment.show(this)
                            .setOnTextEditorListener((text, colorCode, typeface) -> {
                                JSONResponse.TextArtEntity textArtEntity = JSONResponse.getDefaultTextArt("");
                                AddTextArt(textArtEntity, text, colorCode, typeface);
                            });
                } else if (position == 2) {
                    // Doodle button. When overlays exist, yes flattens them with the "filter"
                    // action, whose follow-up goes through the interstitial to NeonBrushActivity.
                    // No and the empty case go there directly.
                    if (mPhotoEditor.addedViews.size() > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getString(R.string.sticker_added_on_image));
                        builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                            String filePath = Configuration.EDITED_IMAGE_PATH;
                            Bitmap bitmap;
                            String path = new File(filePath).getPath();
                            if (!path.isEmpty()) {
                                bitmap = BitmapFactory.decodeFile(path);
                                if (bitmap != null) {
                                    beforeFilterBitmap = bitmap;
                                }
                            }
                            saveImage("filter");
                        });
                        builder.setNegativeButton(getString(R.string.no), (dialog, which) -> {
                            dialog.dismiss();
                            showInterstitialAd(NeonBrushActivity.class.getName());
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        showInterstitialAd(NeonBrushActivity.class.getName());
                    }
                } else if (position == 3) {
                    // "save" matches none of the intermediate actions in saveImage, so the image
                    // goes to a new timestamped file in the final folder.
                    saveImage("save");
                } else if (position == 4) {
                    showInterstitialAd(funnyfoldActivity.class.getName());
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Top row order fixes its positions: 0 focus, 1 magic brush, 2 texture, 3 cartoon, 4 reset.
     * This must stay in step with the branches in SetOnClickAction.
     */
    private void SetTopViewAdapter() {
        if (topButtonModels.size() > 0) {
            topButtonModels.clear();
        }
        topButtonModels.add(new ButtonModel(getString(R.string.focus), "", R.drawable.ic_focus));
        topButtonModels.add(new ButtonModel(getString(R.string.magic_brush), "", R.drawable.ic_paint));
        topButtonModels.add(new ButtonModel(getString(R.string.texture), "", R.drawable.ic_texture));
        topButtonModels.add(new ButtonModel(getString(R.string.cartoon), "", R.drawable.ic_cartoon));
        topButtonModels.add(new ButtonModel(getString(R.string.reset), "", R.drawable.ic_refresh));
        topAdapter = new funnyFirstTopAdapter(this, topButtonModels, "final");
        rv_header.setAdapter(topAdapter);
        rv_header.setLayoutManager(new GridLayoutManager(this, 5));

        rv_header.addOnItemTouchListener(new RecyclerItemClickListener(this, rv_header, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Selecting a top button clears the bottom highlight, the mirror of the bottom
                // row's handler.
                funnyFirstTopAdapter.setTopRowIndex(position);
                funnyFirstBottomAdapter.setBottomRowIndex(-1);
                topAdapter.notifyDataSetChanged();
                bottomAdapter.notifyDataSetChanged();
                SetOnClickAction(position, Configuration.TOP);
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
    }

    private void showBottomSheetDialog() {
        // A new DialogFragment is built on each call and shown through the support fragment
        // manager.
        DialogFragment bottomSheetDialog = new DialogFragment();
        bottomSheetDialog.show(getSupportFragmentManager(), bottomSheetDialog.getTag());
    }

    @Override
    public void onEmojiClick(String emojicon) {
        try {
            // OutOfMemoryError is caught too, so a failing emoji add only logs and leaves the
            // screen running.
            mPhotoEditor.addEmoji(emojicon);
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The editor's view-change callbacks are not acted on here.
     */
    @Override
    public void onAddViewListener(ViewType viewType, int numberOfAddedViews) {

    }

    @Override
    public void onEditTextChangeListener(View rootView, String text, int colorCode) {

    }

    @Override
    public void onRemoveViewListener(int numberOfAddedViews) {

    }

    @Override
    public void onStartViewChangeListener(ViewType viewType) {

    }

    @Override
    public void onStopViewChangeListener(ViewType viewType) {

    }

    @Override
    public void onStickerClick(Bitmap bitmap) {
        // Clears both highlights, then places the chosen bitmap as clip art with a default entity.
        ResetAdapters();
        JSONResponse.ClipArtEntity clipArtEntity = JSONResponse.getDefaultClipArt("");
        AddClipArt(clipArtEntity, bitmap);
    }

    @Override
    public void OnBottomDialogClosed() {
        ResetAdapters();
    }

    @Override
    protected void onResume() {
        // Resetting before super.onResume means no tool button stays highlighted after returning
        // from a tool screen.
        ResetAdapters();
        super.onResume();
    }

    /**
     * Clears both static indices first, so the rebuilt adapters start with nothing selected, then
     * creates new adapter instances for both rows.
     */
    private void ResetAdapters() {
        funnyFirstTopAdapter.setTopRowIndex(-1);
        funnyFirstBottomAdapter.setBottomRowIndex(-1);
        SetTopViewAdapter();
        SetBottomViewAdapter();
    }

    private void AddClipArt(JSONResponse.ClipArtEntity _data, Bitmap bitmap) {
        // The ClipArt gets the utils field, which is still null if layout has not run yet.
        final ClipArt clipArt = new ClipArt(funnyfinal_Activity.this, utils);
        clipArt.setClipArtEntity(_data, bitmap, Configuration.STICKER, "");
        // The id comes from the shared counter and is the key the close handler matches on.
        clipArt.setId(++counter);
        clipArts.add(clipArt);
        mPhotoEditor.addViewToParentNew(clipArt, ViewType.IMAGE);
        // Adding it to addedViews is what makes the tool buttons ask about flattening.
        mPhotoEditor.addedViews.add(clipArt);

        clipArt.setOnClipArtListner(new ClipArt.ClipArtListner() {
            @Override
            public void onClosed(View view) {
                ((ViewGroup) view.getParent()).removeView(view);
                if (mPhotoEditor.addedViews.size() > 0) {
                    // Ids come from the shared counter, so at most one entry has this id and at
                    // most one is removed.
                    for (int i = 0; i < mPhotoEditor.addedViews.size(); i++) {
                        if (mPhotoEditor.addedViews.get(i).getId() == view.getId()) {
                            mPhotoEditor.addedViews.remove(i);
                        }
                    }
                }

            }

            @Override
            public void onDoubleTapped(View view) {

            }

            @Override
            public void onEditClicked(String resourcePath, View view) {

            }

            @Override
            public void onSingleTaped(View view) {

            }
        });
        // A tap raises this clip art above the other overlays in draw order.
        clipArt.setOnClickListener(view -> clipArt.bringToFront());
    }

    private void AddTextArt(JSONResponse.TextArtEntity _data, String text, int textColorCode, Typeface typeface) {
        final TextArtView textArt = new TextArtView(funnyfinal_Activity.this, utils);
        textArt.setTextArtEntity(_data, text, textColorCode, typeface, 1);
        textArt.setId(++counter);
        textArtViews.add(textArt);
        // A new text art becomes the selected view. A later click on any text art changes the
        // selection to that one.
        selectedView = counter;
        mPhotoEditor.addViewToParentNew(textArt, ViewType.IMAGE);
        mPhotoEditor.addedViews.add(textArt);

        textArt.setOnClickListener(view -> selectedView = view.getId());

        textArt.setOnTextArtListener(new TextArtView.TextArtListener() {
            @Override
            public void onSingleTapped(View view) {
            }

            @Override
            public void onDoubleTapped(View view, String text, int textColorCode, Typeface typeface) {
                // A double tap reopens the text dialog filled with the current text, color and
                // typeface, and applies the result to this same view. Exceptions from setText are
                // dropped.
                TextEditorDialogFragment.show(funnyfinal_Activity.this, text, textColorCode, typeface)
                        .setOnTextEditorListener((inputText, colorCode, typefaceLocal) -> {
                            try {
                                textArt.setText(inputText, colorCode, typefaceLocal, 1);
                            } catch (Exception e) {
                            }

                        });
            }

            @Override
            public void onClosed(View view) {
                // Only the addedViews entry with the matching id is removed here, so the overlay
                // count no longer includes this text.
                if (mPhotoEditor.addedViews.size() > 0) {
                    for (int i = 0; i < mPhotoEditor.addedViews.size(); i++) {
                        if (mPhotoEditor.addedViews.get(i).getId() == view.getId()) {
                            mPhotoEditor.addedViews.remove(i);
                        }
                    }
                }
            }
        });
    }

    /**
     * Either writes the editor view to a PNG file or asks for storage permission first. The flag
     * is stored before the check, so the permission callbacks can call this again with the same
     * action.
     */
    private void saveImage(String toAction) {
        flagSave = toAction;
        if (!util.CheckStoragePermission()) {
            // The settings path is taken only when rationale is due for both permissions and the
            // preference flag was set by an earlier attempt. Rationale for both without the flag
            // asks the system directly. Every other case first shows an explaining dialog, then
            // asks.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Configuration.STORAGE_PERMISSION_REQUIRED[0]) && ActivityCompat.shouldShowRequestPermissionRationale(this, Configuration.STORAGE_PERMISSION_REQUIRED[1])) {
                if (storage_permission.getBoolean(Configuration.STORAGE_PERMISSION_REQUIRED[0], false)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(funnyfinal_Activity.this);
                    builder.setTitle(getString(R.string.need_storage_permission));
                    builder.setMessage(getString(R.string.photo_background_need_storage_permission));
                    builder.setPositiveButton(getString(R.string.grant), (dialog, which) -> {
                        dialog.cancel();
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        // The settings screen is started for a result, so onActivityResult can
                        // retry the save when the user comes back.
                        startActivityForResult(intent, Configuration.REQUEST_PERMISSION_SETTING);
                        util.toast(getString(R.string.go_to_setting_grant_location_permission));
                    });
                    builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());
                    builder.show();
                } else {
                    ActivityCompat.requestPermissions(funnyfinal_Activity.this, Configuration.STORAGE_PERMISSION_REQUIRED, Configuration.STORAGE_PERMISSION_CONSTANT);
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(funnyfinal_Activity.this);
                builder.setTitle(getString(R.string.need_storage_permission));
                builder.setMessage(getString(R.string.photo_background_need_storage_permission));
                builder.setPositiveButton(getString(R.string.grant), (dialog, which) -> {
                    dialog.cancel();
                    ActivityCompat.requestPermissions(funnyfinal_Activity.this, Configuration.STORAGE_PERMISSION_REQUIRED, Configuration.STORAGE_PERMISSION_CONSTANT);
                });
                builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());
                builder.show();
            }
            // Written on every save attempt without permission, so the next attempt can take the
            // settings path.
            SharedPreferences.Editor editor = storage_permission.edit();
            editor.putBoolean(Configuration.STORAGE_PERMISSION_REQUIRED[0], true);
            editor.apply();
        } else {
            // With permission granted, the target file depends on the action. The intermediate
            // tool actions write the file named by Configuration.EDITED inside the app folder.
            // "save" and any other value write a new file in the final save folder.
            util.showLoading(getString(R.string.please_wait));
            File file;
            String apkFolder = util.getApkFolder();
            if (flagSave.equalsIgnoreCase("filter")) {
                file = new File(apkFolder + "/" + Configuration.EDITED + ".png");
            } else if (flagSave.equalsIgnoreCase("focus")) {
                file = new File(apkFolder + "/" + Configuration.EDITED + ".png");
            } else if (flagSave.equalsIgnoreCase("texture")) {
                file = new File(apkFolder + Configuration.EDITED + ".png");
            } else if (flagSave.equalsIgnoreCase("magicBrush")) {
                file = new File(apkFolder + Configuration.EDITED + ".png");
            } else if (flagSave.equalsIgnoreCase("toon")) {
                file = new File(apkFolder + Configuration.EDITED + ".png");
            } else if (flagSave.equalsIgnoreCase("reset")) {
                file = new File(apkFolder + Configuration.EDITED + ".png");
            } else if (flagSave.equalsIgnoreCase("filterApplied")) {
                file = new File(apkFolder + Configuration.EDITED + ".png");
            } else {
                String folderPath = Configuration.FINAL_IMAGE_SAVE_PATH;
                File folder = new File(folderPath);
                // mkdirs creates any missing parent folders of the final save path as well.
                if (!folder.exists()) {
                    new File(folderPath).mkdirs();
                }
                // The name uses whole seconds. For example, 1234567 ms becomes 1234, giving
                // "FPCP_1234.png", so two saves within the same second share one name.
                file = new File(folderPath + "FPCP" + "_" + System.currentTimeMillis() / 1000 + ".png");
            }
            try {
                // createNewFile returns false when the file already exists, and that result is
                // ignored. The FileOutputStream opened later truncates and overwrites the file.
                file.createNewFile();
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // Captures the whole editor view, overlays included, which is how stickers and
                    // text get flattened into the written image.
                    saveImageToBitmap(Util.getBitmapFromView(mPhotoEditorView), file.getAbsolutePath());
                }
            } catch (IOException e1) {
                // Only an IOException from createNewFile reaches here. Failures while writing are
                // handled inside saveImageToBitmap.
                util.hideLoading();
                util.snackBar(view, getString(R.string.image_saving_failed));
            }
        }
    }

    /**
     * Compresses the bitmap to the path, then runs the follow-up for the current action.
     * Try-with-resources closes the stream on both the success path and the failure path.
     */
    public void saveImageToBitmap(Bitmap bmp, String filePath) {
        File imageFile = new File(filePath);

        try (FileOutputStream fos = new FileOutputStream(imageFile)) {
            // PNG is lossless, so the quality value 90 does not change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
            util.hideLoading();
            // The highlights are cleared before any navigation, so no button stays marked.
            ResetAdapters();
            if (flagSave.equalsIgnoreCase("filter")) {
                // "filter" goes through the interstitial before opening NeonBrushActivity.
                showInterstitialAd(NeonBrushActivity.class.getName());
            } else if (flagSave.equalsIgnoreCase("focus")) {
                // startActivity returns before the target activity is created, so the flush below
                // and the close that ends this block still run first.
                startActivity(new Intent(this, BlurActivity.class));
            } else if (flagSave.equalsIgnoreCase("texture")) {
                startActivity(new Intent(this, TextureActivity.class));
            } else if (flagSave.equalsIgnoreCase("magicBrush")) {
                startActivity(new Intent(this, MagicBrushActivity.class));
            } else if (flagSave.equalsIgnoreCase("toon")) {
                startActivity(new Intent(this, ArtActivity.class));
            } else if (flagSave.equalsIgnoreCase("reset")) {
                util.snackBar(view, getString(R.string.image_reset_successfully));
            } else if (flagSave.equalsIgnoreCase("filterApplied")) {
                // After a tool's result has been saved, the copy taken before flattening is no
                // longer held.
                beforeFilterBitmap = null;
            } else {
                util.snackBar(view, getString(R.string.image_saved_successfully));
                // The media scanner registers the new final file so other apps can find it.
                MediaScanner mediaScanner = new MediaScanner(funnyfinal_Activity.this);
                mediaScanner.scan(filePath);
            }
            fos.flush();
        } catch (Exception e) {
            // A failure in compress, the follow-up or flush lands here. Loading is hidden and a
            // message is shown, and which message depends on the action.
            e.printStackTrace();
            util.hideLoading();
            ResetAdapters();
            if (flagSave.equalsIgnoreCase("filter")) {
                util.snackBar(view, getString(R.string.something_went_wrong));
            } else if (flagSave.equalsIgnoreCase("reset")) {
                ResetAdapters();
                util.snackBar(view, getString(R.string.something_went_wrong));
            } else if (flagSave.equalsIgnoreCase("filterApplied")) {
                util.snackBar(view, getString(R.string.something_went_wrong));
            } else {
                util.snackBar(view, getString(R.string.image_saving_failed));
            }
        }
    }

    @Override
    public void OnFilterImageSavedListener(Bitmap resultBitmap) {
        if (mPhotoEditor != null) {
            mPhotoEditor.clearAllViews();
            mPhotoEditorView.getSource().setImageBitmap(resultBitmap);
            saveImage("filterApplied");
        }
    }


    /**
     * Turns off the editing controls on every clip art, text art and emoji before an action runs.
     * Null entries are skipped.
     */
    private void DisableStickerViews() {
        if (clipArts != null && clipArts.size() > 0) {
            for (int i = 0; i < clipArts.size(); i++) {
                if (clipArts.get(i) != null) {
                    clipArts.get(i).isVisisble = false;
                    clipArts.get(i).disableAll();
                }
            }
        }
        if (textArtViews != null && textArtViews.size() > 0) {
            for (int i = 0; i < textArtViews.size(); i++) {
                if (textArtViews.get(i) != null) {
                    textArtViews.get(i).isVisible = false;
                    textArtViews.get(i).disableAll();
                }
            }
        }

        if (mPhotoEditor != null) {
            // Emoji views come from the editor. For each one the close icon is hidden and
            // background resource 0 removes the border drawable.
            ArrayList<View> list = mPhotoEditor.getEmojiList();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    View view = list.get(i);
                    TextView textView = view.findViewById(R.id.tv_emoji);
                    FrameLayout frameLayout = view.findViewById(R.id.fl_border);
                    ImageView imgClose = view.findViewById(R.id.iv_close);
                    imgClose.setVisibility(View.INVISIBLE);
                    frameLayout.setBackgroundResource(0);
                }
            }
        }
    }

    @Override
    public void OnBlurImageSavedListener(Bitmap resultBitmap) {
        if (mPhotoEditor != null) {
            mPhotoEditor.clearAllViews();
            mPhotoEditorView.getSource().setImageBitmap(resultBitmap);
            saveImage("filterApplied");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Configuration.STORAGE_PERMISSION_CONSTANT) {
            // an empty result (cancelled request) counts as not granted
            boolean allAccepted = grantResults.length > 0;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allAccepted = false;
                    break;
                }
            }
            if (allAccepted) {
                saveImage(flagSave);
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(funnyfinal_Activity.this, Configuration.STORAGE_PERMISSION_REQUIRED[0]) || ActivityCompat.shouldShowRequestPermissionRationale(funnyfinal_Activity.this, Configuration.STORAGE_PERMISSION_REQUIRED[1])) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(funnyfinal_Activity.this);
                    builder.setTitle(getString(R.string.need_storage_permission));
                    builder.setMessage(getString(R.string.photo_background_need_storage_permission));
                    builder.setPositiveButton(getString(R.string.grant), (dialog, which) -> {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(funnyfinal_Activity.this, Configuration.STORAGE_PERMISSION_REQUIRED, Configuration.STORAGE_PERMISSION_CONSTANT);
                    });
                    builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());
                    builder.show();
                } else {
                    if (view != null)
                        util.snackBar(view, getString(R.string.unable_to_get_permission));
                    else
                        util.toast(getString(R.string.unable_to_get_permission));
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Configuration.REQUEST_PERMISSION_SETTING) {
            if (ActivityCompat.checkSelfPermission(this, Configuration.STORAGE_PERMISSION_REQUIRED[0]) == PackageManager.PERMISSION_GRANTED) {
                saveImage(flagSave);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads a new ad and sets a listener whose overrides only call super. Because each ad has a
     * single listener, this replaces the navigating listener set by showInterstitialAd after the
     * ad closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * When an ad is loaded, navigation waits for the ad to close: the listener set here loads the
     * next ad, then opens the target. With no ad loaded, the target opens at once.
     */
    private void showInterstitialAd(final String name) {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                    startActivityFromName(name);
                }
            });
        } else {
            startActivityFromName(name);
        }
    }

    /**
     * Resolves the class by name. The names passed in come from Class.getName, so they match
     * classes that are compiled in. ClassNotFoundException is only logged.
     */
    private void startActivityFromName(final String activityName) {
        try {
            Class<?> activityClass = Class.forName(activityName);
            Intent in = new Intent(funnyfinal_Activity.this, activityClass);
            startActivity(in);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTextureSave(Bitmap resultBitmap) {
        if (mPhotoEditor != null) {
            mPhotoEditor.clearAllViews();
            mPhotoEditorView.getSource().setImageBitmap(resultBitmap);
            saveImage("filterApplied");
        }
    }

    @Override
    public void onCartoonSavedListener(Bitmap resultBitmap) {
        if (mPhotoEditor != null) {
            mPhotoEditor.clearAllViews();
            mPhotoEditorView.getSource().setImageBitmap(resultBitmap);
            saveImage("filterApplied");
        }
    }

    @Override
    public void onMagicImageSaved(Bitmap resultBitmap) {
        if (mPhotoEditor != null) {
            mPhotoEditor.clearAllViews();
            mPhotoEditorView.getSource().setImageBitmap(resultBitmap);
            saveImage("filterApplied");
        }
    }
}
