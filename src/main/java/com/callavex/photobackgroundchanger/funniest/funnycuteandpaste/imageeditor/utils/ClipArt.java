/*
 * Shows one sticker bitmap or emoji as an overlay inside a parent RelativeLayout, positioned by
 * its layout margins. The user can drag, resize, rotate, flip, tint and fade it. Touch handlers on
 * the image and on the handle buttons change the layout params or rotation and copy each change
 * into clipArtEntity, which keeps the saved geometry and appearance. The basex/basey family of
 * fields holds per-gesture anchors that each handler sets on ACTION_DOWN and reads on ACTION_MOVE.
 * Call setClipArtEntity before any gesture or setter, since nearly every path writes to
 * clipArtEntity.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.R;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.config.Configuration;

import java.io.Serializable;

public class ClipArt extends RelativeLayout implements Serializable {
    private static final long serialVersionUID = 1L;
    Button btndel;
    Button btnrot;
    Button btnscl;
    Button btnflip;
    Button imgring;
    ImageView image;
    TextView tv_emoji;
    /**
     * Width and height of the clip art when a resize gesture starts; the scale handler grows them
     * by twice the projected drag.
     */
    int basew;
    int baseh;
    /**
     * Anchor of the current gesture, whose meaning depends on the handler: the drag handler stores
     * the finger-to-margin offset, the scale handler stores the raw touch point, and the rotate
     * handler stores the start vector from the pivot with y pointing up.
     */
    int basex;
    int basey;
    /**
     * Margins at the start of a resize; the new margins are computed from them so that the box
     * stays centred.
     */
    int margt;
    int margl;
    /**
     * Centre of the clip art in parent coordinates, recorded when a rotate gesture starts.
     */
    int pivx;
    int pivy;
    /**
     * View rotation when a rotate gesture starts; the drag angle is added to it.
     */
    float startDegree;
    /**
     * When true, the drag, scale and rotate handlers consume each event without acting on it, and
     * the close button does nothing.
     */
    boolean freeze = false;
    public LayoutInflater mInflater;

    RelativeLayout layGroup;
    RelativeLayout layBg;

    public JSONResponse.ClipArtEntity clipArtEntity;
    /**
     * Toggled only by a single tap; ACTION_DOWN on the image shows the handles but does not change
     * this flag.
     */
    public boolean isVisisble = false;
    Context context;
    Utils utils;
    String imageUri;

    public Bitmap originalBitmap;

    public ClipArt(Context context, Utils utils) {
        super(context);
        this.context = context;
        this.utils = utils;
        layGroup = this;
        basex = 0;
        basey = 0;
        pivx = 0;
        pivy = 0;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot true, so the clipart layout's children become children of
        // this view and the findViewById calls below can find them.
        mInflater.inflate(R.layout.clipart, this, true);


        image = findViewById(R.id.stikerimage);
        tv_emoji = findViewById(R.id.tv_emoji);
        // Holds the tint colour; setColor later replaces this 0 with the chosen colour int.
        image.setTag(0);
        btndel = findViewById(R.id.close);
        btnrot = findViewById(R.id.rotate);
        btnscl = findViewById(R.id.zoom);
        btnflip = findViewById(R.id.flip);
        imgring = findViewById(R.id.outring);

        // Dragging the image moves the whole clip art. The gesture detector receives every event
        // after the drag logic so that taps can toggle the handles.
        image.setOnTouchListener(new OnTouchListener() {

            final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {


                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    if (clipArtListner != null)
                        clipArtListner.onSingleTaped(layGroup);

                    // A tap toggles the handles. ACTION_DOWN has already shown them, so a tap
                    // while the flag is true hides them again.
                    if (isVisisble) {
                        disableAll();
                        isVisisble = false;
                    } else {
                        enableAll();
                        isVisisble = true;
                    }

                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return false;
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns true, so a frozen clip art still consumes the touch but neither moves
                // nor reaches the gesture detector.
                if (freeze) {
                    return freeze;
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layGroup.getLayoutParams();
                int x_cord, y_cord;


                // Masking removes the pointer-index bits so the switch compares only the action
                // type.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN:
                        layGroup.performClick();
                        layGroup.bringToFront();
                        enableAll();
                        // Stores the offset between the finger and the current margins so that
                        // leftMargin = rawX - basex keeps the grab point under the finger.
                        // Example: margin 100 and touch at 250 give basex 150; moving to 300 gives
                        // leftMargin 150.
                        basex = (int) (event.getRawX() - layoutParams.leftMargin);
                        basey = (int) (event.getRawY() - layoutParams.topMargin);

                        break;
                    case MotionEvent.ACTION_MOVE:

                        x_cord = (int) event.getRawX();
                        y_cord = (int) event.getRawY();
                        // The parent must be a RelativeLayout, or this cast throws.
                        layBg = (RelativeLayout) getParent();

                        // keep at least half of the clip art inside the parent
                        if (x_cord - basex > -(layGroup.getWidth() * 1 / 2) && x_cord - basex < (layBg.getWidth() - (layGroup.getWidth() / 2))) {
                            layoutParams.leftMargin = x_cord
                                    - basex;

                        }
                        // Each axis is checked separately, so a move blocked on x can still move
                        // on y. Example: a clip art 200 px high in a parent 1000 px high accepts a
                        // top margin only strictly between -100 and 900.
                        if (y_cord - basey > -(layGroup.getHeight() * 1 / 2) && y_cord - basey < (layBg.getHeight() - (layGroup.getHeight() / 2))) {
                            layoutParams.topMargin = y_cord
                                    - basey;

                        }


                        // Large negative right and bottom margins stop RelativeLayout from
                        // shrinking the view when the left or top margin pushes it toward the
                        // parent's far edge.
                        layoutParams.rightMargin = -1000;
                        layoutParams.bottomMargin = -1000;
                        layGroup.setLayoutParams(layoutParams);
                        // Copies the new geometry into the entity so that it matches what is on
                        // screen.
                        clipArtEntity.setParams(layoutParams);
                        break;


                }
                layGroup.invalidate();
                gestureDetector.onTouchEvent(event);
                // Returns true on every path so this listener keeps receiving the MOVE and UP
                // events of the gesture.
                return true;
            }
        });

        // Dragging the scale handle resizes the clip art about its centre, measuring the drag
        // along the clip art's own rotated axes.
        btnscl.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {


                if (freeze) {
                    return freeze;
                }
                int x_cord = (int) event.getRawX();
                int y_cord = (int) event.getRawY();
                int x = 0;
                int y = 0;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layGroup.getLayoutParams();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Records the raw touch point, the size and the margins at the start; each
                        // MOVE is computed from these values, not from the previous MOVE.
                        basex = x_cord;
                        basey = y_cord;
                        basew = layGroup.getWidth();
                        baseh = layGroup.getHeight();

                        int loc[] = new int[2];
                        layGroup.getLocationOnScreen(loc);

                        margl = layoutParams.leftMargin;
                        margt = layoutParams.topMargin;

                        break;

                    case MotionEvent.ACTION_UP:
                        // Sends a long-click to the clip art when the resize gesture ends; any
                        // long-click listener set on it receives the call.
                        layGroup.performLongClick();
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        layGroup.performLongClick();
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        layGroup.performLongClick();
                        break;

                    case MotionEvent.ACTION_MOVE:

                        // Gets the drag direction in degrees, normalised to 0 to 360, so that the
                        // view rotation can be subtracted from it below.
                        double ang = Math.atan2(y_cord - basey,
                                x_cord - basex);
                        float angle = (float) Math.toDegrees(ang);

                        if (angle < 0) {
                            angle = 360 + angle;
                        }

                        // project the drag onto the rotated axes of the clip art
                        int dx = x_cord - basex;
                        int dy = y_cord - basey;
                        double hyp = Math.sqrt(dx * dx + dy * dy);
                        // Projects the drag length onto the rotated axes. Example: a drag of dx
                        // 30, dy 40 is 50 px at 53.13°; at rotation 0 it gives x 30, y 40, and at
                        // rotation 90 it gives x 40, y -30.
                        x = (int) (hyp * Math.cos(Math.toRadians(angle - layGroup.getRotation())));
                        y = (int) (hyp * Math.sin(Math.toRadians(angle - layGroup.getRotation())));


                        // The drag is doubled because the box grows on both sides while the
                        // margins below move back by x and y, keeping the centre fixed. Example:
                        // basew 200 and x 30 give w 260 and leftMargin margl - 30.
                        int w = basew + x * 2;
                        int h = baseh + y * 2;

                        // A new width is accepted only between a seventh of the layout width and
                        // 1.25 times it; a 700 px layout allows 101 to 874. The height's lower
                        // limit also uses the layout width. A rejected value leaves that axis and
                        // its margin unchanged.
                        if (w > (utils.getLayoutWidth() / 7) && w < ((utils.getLayoutWidth()) + utils.getLayoutWidth() / 4)) {
                            layoutParams.width = w;


                            layoutParams.leftMargin = margl
                                    - x;

                        }
                        if (h > (utils.getLayoutWidth() / 7) && h < ((utils.getLayoutHeight()) + (utils.getLayoutHeight()) / 4)) {
                            layoutParams.height = h;


                            layoutParams.topMargin = margt
                                    - y;

                        }

                        layGroup.setLayoutParams(layoutParams);
                        clipArtEntity.setParams(layoutParams);
                        break;
                }

                layGroup.invalidate();
                return true;
            }

        });

        // Dragging the rotate handle turns the clip art about its centre by the change in the
        // finger's angle around that centre.
        btnrot.setOnTouchListener((v, event) -> {
            if (freeze) {
                return freeze;
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layGroup.getLayoutParams();

            layBg = (RelativeLayout) getParent();
            int loc1[] = new int[2];
            layBg.getLocationOnScreen(loc1);

            // Converts the touch to the parent's coordinates so that it can be compared with the
            // margin-based pivot.
            int x_cord = (int) event.getRawX() - loc1[0];
            int y_cord = (int) event.getRawY() - loc1[1];

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startDegree = layGroup.getRotation();
                    pivx = layoutParams.leftMargin
                            + getWidth() / 2;
                    pivy = layoutParams.topMargin
                            + getHeight() / 2;
                    basex = x_cord - pivx;
                    // Flips y so that atan2 measures angles counter-clockwise with y up; start
                    // angle minus current angle is then positive for clockwise finger motion,
                    // which matches View rotation.
                    basey = pivy - y_cord;
                    break;

                case MotionEvent.ACTION_MOVE:

                    int px = x_cord - pivx;
                    int py = pivy - y_cord;

                    // Example: start vector (100, 0) is 0°, and the finger moving below the pivot
                    // to (0, -100) is -90°, so the angle is 90 and the view turns 90° clockwise.
                    // The value is truncated to whole degrees.
                    int angle = (int) (Math.toDegrees(Math.atan2(basey, basex)) - Math.toDegrees(Math.atan2(py, px)));

                    if (angle < 0) {
                        angle += 360;
                    }
                    layGroup.setLayerType(LAYER_TYPE_HARDWARE, null);
                    // The modulo wraps sums above 360, so a start of 300 plus 90 gives 30.
                    rotate((startDegree + angle) % 360);
                    break;
            }
            layGroup.invalidate();
            return true;
        });

        // The close button does not remove the view; it only passes this clip art to the listener,
        // and nothing happens if no listener is set.
        btndel.setOnClickListener(v -> {

            if (freeze) {
                return;
            }

            if (clipArtListner != null)
                clipArtListner.onClosed(layGroup);
        });

        btnflip.setOnClickListener(v -> flip());

        // The handles start hidden until the first touch or tap.
        disableAll();
    }

    /**
     * Fits the clip art's box to the bitmap's aspect ratio by shrinking one dimension, then moves
     * the margins by half the removed amount. Example: a 400x200 box and a 100x100 bitmap give w
     * 200, chw 200, and both horizontal margins +100. A result under 20% of the box is replaced by
     * Utils.dpToPx(context).
     */
    private void adjustSize(Bitmap bitmap) {
        // The box size is read when this task runs on the main thread 500 ms later, not at call
        // time; the bitmap appears only then, at the end of the task.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layGroup.getLayoutParams();
            float layoutR = ((layGroup.getWidth()) * 1.0f / (layGroup.getHeight()));
            float imageR = ((bitmap.getWidth()) * 1.0f / (bitmap.getHeight()));
            int h = 0, w = 0, chh = 0, chw = 0;
            if (layoutR > imageR) {
                h = (layGroup.getHeight());
                w = h * (bitmap.getWidth()) / (bitmap.getHeight());

                if (w < (layGroup.getWidth() * 0.2f)) {
                    w = layGroup.getWidth();
                    w = Utils.dpToPx(context);
                }
                chw = (layGroup.getWidth()) - w;

            } else {

                w = (layGroup.getWidth());
                h = w * (bitmap.getHeight()) / (bitmap.getWidth());

                if (h < (layGroup.getHeight() * 0.2f)) {
                    h = layGroup.getHeight();
                    h = Utils.dpToPx(context);
                }
                chh = (layGroup.getHeight()) - h;
            }

            // Writes only the dimension that changed and leaves the other one in the params as it
            // is.
            if (w != layGroup.getWidth()) {
                layoutParams.width = w;
            }

            if (h != layGroup.getHeight()) {
                layoutParams.height = h;
            }

            // keep the clip art centred on its previous position
            if (chh != 0) {
                layoutParams.topMargin = layoutParams.topMargin + chh / 2;
                layoutParams.bottomMargin = layoutParams.bottomMargin + chh / 2;
            }

            if (chw != 0) {
                layoutParams.leftMargin = (layoutParams.leftMargin + chw / 2);
                layoutParams.rightMargin = (layoutParams.rightMargin + chw / 2);
            }

            layGroup.setLayoutParams(layoutParams);
            clipArtEntity.setParams(layoutParams);
            layGroup.invalidate();
            image.setImageBitmap(bitmap);
        }, 500);
    }

    private void setImageNew(Bitmap bitmap) {
        // If the entity already holds a bitmap, that bitmap is used and the argument is ignored;
        // otherwise Glide loads the argument and the result is stored in the entity. Exceptions
        // and OutOfMemoryError are swallowed, so a failure leaves the image as it was.
        try {
            if (context != null) {
                Bitmap clipArtBitmap = clipArtEntity.getBitmap(context);
                if (clipArtBitmap != null) {
                    image.setScaleType(ImageView.ScaleType.FIT_XY);
                    adjustSize(clipArtBitmap);
                } else {
                    Glide.with(context)
                            .asBitmap()
                            .load(bitmap)
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    if (resource != null) {
                                        adjustSize(resource);
                                        image.setScaleType(ImageView.ScaleType.FIT_XY);
                                        clipArtEntity.setBitmap(context, resource);
                                        // Resets the effect id to -1 after a new bitmap is stored.
                                        clipArtEntity.setEffectId(-1);
                                    } else {
                                        clipArtEntity.setEditable(true);
                                        image.setImageResource(R.drawable.ic_loading);
                                        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    }
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });
                }
            }
        } catch (Exception | OutOfMemoryError e) {

        }
    }

    private void setEmoji(String emoji) {
        // Null or empty text shows the loading drawable on the image view and marks the entity
        // editable.
        if (emoji != null && !emoji.equalsIgnoreCase("")) {
            tv_emoji.setText(emoji);
            clipArtEntity.setEffectId(-1);
        } else {
            clipArtEntity.setEditable(true);
            image.setImageResource(R.drawable.ic_loading);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }


    public void setScaleType(ImageView.ScaleType type) {
        image.setScaleType(type);
    }

    public JSONResponse.ClipArtEntity getClipArtEntity() {
        return clipArtEntity;
    }

    public void setClipArtEntity(JSONResponse.ClipArtEntity clipArtEntity, Bitmap thumbBitmap, String type, String emojiText) {
        this.clipArtEntity = clipArtEntity;
        // Saved params are reused as they are. Otherwise the entity's position and size go through
        // the utils percentage helpers and are padded by a 12 dp border on each side for the
        // handles. Example: at density 2 the border is 24 px, so width 200 becomes 248 and x 100
        // becomes 76.
        if (clipArtEntity.getParams() != null) {
            setParams(clipArtEntity.getParams());
        } else {
            float border = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, getResources().getDisplayMetrics());

            float x_position = clipArtEntity.getX_position();
            float y_position = clipArtEntity.getY_position();
            float width = clipArtEntity.getWidth();
            float height = clipArtEntity.getHeight();

            float newX_position = utils.getPercentageRelativeToLayoutWidth(x_position);
            float newY_position = utils.getPercentageRelativeToLayoutHeight(y_position);
            float newWidth = utils.getPercentageRelativeToLayoutWidth(width);
            float newHeight = utils.getPercentageRelativeToLayoutHeight(height);

            setLayoutWH((int) (newWidth + 2 * border), (int) (newHeight + 2 * border), (int) (newX_position - border), (int) (newY_position - border), border);
        }

        // A type matching neither STICKER nor EMOJI sets no content and leaves the visibilities
        // unchanged.
        if (type.equalsIgnoreCase(Configuration.STICKER)) {
            image.setVisibility(VISIBLE);
            tv_emoji.setVisibility(GONE);
            setImageNew(thumbBitmap);
        } else if (type.equalsIgnoreCase(Configuration.EMOJI)) {
            image.setVisibility(GONE);
            tv_emoji.setVisibility(VISIBLE);
            setEmoji(emojiText);
        }
        rotate(clipArtEntity.getRotation());

        // clipArtEntity.flip() runs here and again inside flip(), so the entity's flip method runs
        // twice while the view is mirrored once.
        if (clipArtEntity.getFlip()) {
            clipArtEntity.flip();
            flip();
        }
    }


    /**
     * Mirrors only the image view by toggling rotationY between 0 and 180; the handles and the
     * emoji text are not mirrored.
     */
    public void flip() {
        if (image.getRotationY() == 180)
            image.setRotationY(0);
        else
            image.setRotationY(180);

        clipArtEntity.flip();

    }

    /**
     * INVISIBLE rather than GONE keeps the space of the handles, so showing or hiding them does
     * not change the clip art's layout.
     */
    public void disableAll() {
        btndel.setVisibility(View.INVISIBLE);
        btnrot.setVisibility(View.INVISIBLE);
        btnscl.setVisibility(View.INVISIBLE);
        btnflip.setVisibility(View.INVISIBLE);
        imgring.setVisibility(View.INVISIBLE);
    }

    public void enableAll() {
        btndel.setVisibility(View.VISIBLE);
        btnrot.setVisibility(View.VISIBLE);
        btnscl.setVisibility(View.VISIBLE);
        btnflip.setVisibility(View.VISIBLE);
        imgring.setVisibility(View.VISIBLE);
    }

    public void setColor(String color) {

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        setColor(Color.parseColor(color));
    }

    /**
     * The image must hold a drawable, because the filter is set on image.getDrawable().
     */
    public void setColor(int colo) {
        image.getDrawable().setColorFilter(null);

        // grayscale the image and offset it by the chosen color
        float[] mat = new float[]
                {
                        0.33f, 0.33f, 0.33f, 0, Color.red(colo),
                        0.33f, 0.33f, 0.33f, 0, Color.green(colo),
                        0.33f, 0.33f, 0.33f, 0, Color.blue(colo),
                        0, 0, 0, 1, 0
                };
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(mat);

        image.getDrawable().setColorFilter(filter);
        image.setTag(colo);
        layGroup.performLongClick();
        clipArtEntity.setColor(utils.getColor(colo));
    }

    /**
     * Stores the bitmap in the entity at once; adjustSize shows it on screen 500 ms later.
     */
    public void setImage(Bitmap bitmap) {
        clipArtEntity.setBitmap(context, bitmap);
        adjustSize(bitmap);
        layGroup.performLongClick();
    }

    public void setFreeze(boolean freeze) {

        this.freeze = freeze;
    }

    public void adjustOpacity(int alpha) {
        // Maps 0 to 255 onto 0 to 1; 128 becomes about 0.502.
        adjustOpacity(alpha / 255F);
    }

    public void adjustOpacity(float alpha) {

        // Values outside 0 to 1 are ignored silently. The entity stores alpha on the 0 to 255
        // scale, so 0.5 is saved as 128.
        if (alpha >= 0 && alpha <= 1) {
            image.setAlpha(alpha);
            clipArtEntity.setAlpha(Math.round(alpha * 255F));
        }

    }

    public void resetImage() {
        layGroup.performLongClick();
    }

    public float getOpacity() {
        return image.getAlpha();
    }

    public int getImageOpacity() {
        return Math.round(image.getAlpha() * 255);

    }

    /**
     * Rotates the whole clip art, handles included, about the view's pivot, and stores the same
     * angle in the entity.
     */
    public void rotate(float rotation) {
        layGroup.setLayerType(LAYER_TYPE_HARDWARE, null);
        layGroup.setRotation(rotation);
        layGroup.invalidate();
        clipArtEntity.setRotation(rotation);
    }

    private void setLayoutWH(int newWidth, int newHeight, int margl, int margt, float border) {

        RelativeLayout.LayoutParams newLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        newLayoutParams.width = newWidth;
        newLayoutParams.height = newHeight;
        newLayoutParams.leftMargin = margl;
        newLayoutParams.topMargin = margt;
        // Right and bottom margins are set to minus the border, which lets the padded box reach
        // past the parent's right and bottom edges by that amount.
        newLayoutParams.rightMargin = newLayoutParams.bottomMargin = (int) -border;

        layGroup.setLayoutParams(newLayoutParams);
        layGroup.invalidate();
        clipArtEntity.setParams(newLayoutParams);
    }

    private void setParams(RelativeLayout.LayoutParams params) {
        layGroup.setLayoutParams(params);
        layGroup.invalidate();
        clipArtEntity.setParams(params);
    }

    private ClipArtListner clipArtListner;

    public void setOnClipArtListner(ClipArtListner clipArtListner) {
        this.clipArtListner = clipArtListner;
    }

    /**
     * Within this class only onClosed and onSingleTaped are ever called.
     */
    public interface ClipArtListner {

        void onClosed(View view);

        void onSingleTaped(View view);

        void onDoubleTapped(View view);

        void onEditClicked(String content, View view);
    }

}
