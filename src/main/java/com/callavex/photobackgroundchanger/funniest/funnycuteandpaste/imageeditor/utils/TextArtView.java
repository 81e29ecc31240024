/*
 * A draggable, resizable, rotatable text sticker: it inflates a text view with close, rotate, zoom
 * and flip buttons and a ring into itself, and mirrors each geometry or styling change into
 * textArtEntity. Dragging the text moves this view by its left and top margins inside its
 * RelativeLayout parent. The zoom button grows the box about its centre, and the rotate button
 * turns the whole group about that centre. The drag, zoom and rotate handlers share the basex and
 * basey fields, each writing its own gesture start point on ACTION_DOWN. setTextArtEntity must run
 * before any drag, zoom or setter that writes to the entity.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.R;

import java.io.Serializable;

public class TextArtView extends RelativeLayout implements Serializable {
    private TextArtListener textArtListener;
    /**
     * Only taps change this flag. ACTION_DOWN shows the controls without setting it, so a tap
     * while it is true hides them and a tap while it is false keeps them shown.
     */
    public boolean isVisible;
    public LayoutInflater mInflater;
    RelativeLayout layBg, layGroup;
    public AutoResizeTextView textViewArt;
    Button btndel, btnrot, btnscl, btnflip,imgring;
    ImageView ivimage;
    float startDegree, margl, margt;
    /**
     * The meaning of basex and basey depends on the gesture: finger minus margin for a drag, the
     * raw finger position for zoom, and the finger relative to the pivot (with y pointing up) for
     * rotate. pivx and pivy hold the pivot in screen pixels.
     */
    int basex, basey, pivx, pivy, basew, baseh;
    /**
     * Holds {screen width, screen height} in pixels; the zoom handler bounds the box size with it.
     */
    int[] size;
    Activity context;
    private static final long serialVersionUID = 1L;
    public JSONResponse.TextArtEntity textArtEntity;
    Utils utils;

    public TextArtView(Activity context, Utils utils) {
        super(context);

        isVisible = false;
        this.context = context;
        this.utils = utils;
        // This must come after this.context is set, because getScreenSizeInPixels returns {0, 0}
        // while context is null.
        size = getScreenSizeInPixels();
        layGroup = this;
        basex = 0;
        basey = 0;
        pivx = 0;
        pivy = 0;

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the layout's children its own children, so the findViewById
        // calls below find them.
        mInflater.inflate(R.layout.textart,
                this, true);

        // A view that has just been built has no parent yet, so the handlers call getParent again
        // when they need the container.
        layBg = (RelativeLayout) getParent();
        textViewArt = findViewById(R.id.textviewart);
        textViewArt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The null check is needed because setText("ADD") below fires this watcher before
                // setTextArtEntity has been called.
                if (textArtEntity != null) {
                    textArtEntity.setText(s.toString());
                }
            }
        });

        textViewArt.setText("ADD");
        textViewArt.setGravity(Gravity.CENTER);
        textViewArt.setEnableSizeCache(true);
        // 1000 and 8 form the size range given to AutoResizeTextView; the zoom handler separately
        // checks for a text size under 8.
        textViewArt.setTextSize(1000);
        textViewArt.setMinTextSize(8);

        btndel = findViewById(R.id.close);
        btnrot = findViewById(R.id.rotate);
        btnscl = findViewById(R.id.zoom);
        btnflip = findViewById(R.id.flip);
        imgring = findViewById(R.id.outring);
        ivimage = findViewById(R.id.ivimage);

        textViewArt.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            }
        });

        textViewArt.setOnTouchListener(new View.OnTouchListener() {
            // Gets each event that onTouch handles, after the drag logic, so taps and double taps
            // are detected alongside dragging.
            final GestureDetector gestureDetector = new GestureDetector(context,
                    new GestureDetector.SimpleOnGestureListener() {

                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            if (isVisible) {
                                disableAll();
                                isVisible = false;
                            } else {
                                enableAll();
                                isVisible = true;
                            }
                            return false;
                        }

                        @Override
                        public boolean onDoubleTap(MotionEvent event) {

                            if (textArtListener != null) {
                                // Passes the current text, colour and typeface so the listener can
                                // edit this sticker.
                                textArtListener.onDoubleTapped(layGroup, textViewArt.getText().toString(), textViewArt.getCurrentTextColor(), textViewArt.getTypeface());
                            }
                            return false;
                        }

                    });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The cast requires this view's parent to be a RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) layGroup
                        .getLayoutParams();
                layGroup.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                // Events are handled only while the text view is not selected; disableAll clears
                // that selection.
                if (!textViewArt.isSelected()) {
                    float X = event.getRawX();
                    float Y = event.getRawY();

                    int _xDelta = 0;
                    int _yDelta = 0;

                    switch (event.getAction() & MotionEvent.ACTION_MASK) {

                        case MotionEvent.ACTION_DOWN:

                            layGroup.performClick();
                            layGroup.bringToFront();
                            layBg = (RelativeLayout) getParent();
                            btndel.setVisibility(VISIBLE);
                            btnrot.setVisibility(VISIBLE);
                            btnscl.setVisibility(VISIBLE);
                            btnflip.setVisibility(VISIBLE);
                            imgring.setVisibility(VISIBLE);
                            // Stores the finger's offset from the view's margins. For example, raw
                            // X 500 with leftMargin 300 gives basex 200, so a move to 560 sets
                            // leftMargin to 360 and the view follows the finger by the same 60 px.
                            _xDelta = (int) (X - layoutParams.leftMargin);
                            _yDelta = (int) (Y - layoutParams.topMargin);
                            basex = _xDelta;
                            basey = _yDelta;

                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:

                            int x_cord = (int) event.getRawX();
                            int y_cord = (int) event.getRawY();

                            int leftMargin = layoutParams.leftMargin;
                            int topMargin = layoutParams.topMargin;

                            // A new left margin is accepted only if it lies between minus half the
                            // width and the parent width minus half the width, so at least half
                            // the box stays inside horizontally. A 200-px box in a 1000-px parent
                            // gets the range (-100, 900). If the value is out of range, the old
                            // margin is kept on that axis only.
                            if (x_cord - basex > -(layGroup.getWidth() * 1 / 2) && x_cord - basex < layBg.getWidth() - layGroup.getWidth() / 2) {
                                leftMargin = x_cord - basex;
                            }

                            if (y_cord - basey > -(layGroup.getHeight() * 1 / 2) && y_cord - basey < layBg.getHeight() - layGroup.getHeight() / 2) {
                                topMargin = y_cord - basey;
                            }

                            // Large negative right and bottom margins, like those in setLayoutWH,
                            // widen the space RelativeLayout gives this child, so it is not
                            // squeezed near the far edges.
                            int bottomMargin = -1000;
                            int rightMargin = -1000;

                            layoutParams.leftMargin = leftMargin;
                            layoutParams.topMargin = topMargin;
                            layoutParams.bottomMargin = bottomMargin;
                            layoutParams.rightMargin = rightMargin;

                            layGroup.setLayoutParams(layoutParams);
                            // This throws if setTextArtEntity has not yet been called.
                            textArtEntity.setParams(layoutParams);
                            break;
                    }
                    layGroup.invalidate();

                    // Returns the detector's result rather than true, so whether later events of
                    // the gesture reach this listener depends on the detector.
                    return gestureDetector.onTouchEvent(event);
                }
                return false;

            }
        });

        btnscl.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int X = (int) event.getRawX();
                int Y = (int) event.getRawY();
                int newWidth = 0, newHeight = 0;

                RelativeLayout.LayoutParams layoutParams = (LayoutParams) layGroup
                        .getLayoutParams();


                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        basex = X;
                        basey = Y;

                        // The size and margins at touch-down are the base for every later move, so
                        // each move computes the size from the start of the gesture rather than
                        // adding up small steps.
                        basew = layGroup.getWidth();
                        baseh = layGroup.getHeight();
                        int[] pos = new int[2];
                        layGroup.getLocationOnScreen(pos);
                        margl = layoutParams.leftMargin;
                        margt = layoutParams.topMargin;

                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Applies the same 12 dp inset that setTextArtEntity uses as padding
                        // around the text.
                        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
                        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) textViewArt.getLayoutParams();
                        param.setMargins(margin, margin, margin, margin);
                        textViewArt.setLayoutParams(param);

                        float cury = Y - basey;
                        float curx = X - basex;
                        float ang = (float) Math.toDegrees(Math.atan2(
                                cury, curx));

                        // atan2 gives a result in (-180, 180], so adding 360 to negative values
                        // maps it to [0, 360).
                        ang = (ang < 0) ? ang + 360 : ang;

                        // Projects the drag vector onto the view's own axes by subtracting the
                        // view's rotation from the drag angle. With rotation 0, a drag of 30 right
                        // and 40 down has length 50, which gives dx 30 and dy 40. With rotation
                        // 90, a drag of 50 down gives dx 50, which widens the box.
                        int dx = (int) (Math.cos(Math
                                .toRadians(ang
                                        - layGroup.getRotation())) * (Math
                                .sqrt((X - basex)
                                        * (X - basex)
                                        + (Y - basey)
                                        * (Y - basey))));
                        int dy = (int) (Math.sin(Math.toRadians(ang
                                - layGroup.getRotation())) * (Math
                                .sqrt((X - basex) * (X - basex)
                                        + (Y - basey) * (Y - basey))));

                        // Doubling the size change while moving the margins back by dx and dy
                        // keeps the centre fixed: the example above gives width +60 and height
                        // +80, with left -30 and top -40.
                        newWidth = basew + 2 * dx;
                        newHeight = baseh + 2 * dy;
                        // When the box would shrink while the text size is already under 8, the
                        // width is left as it is. Otherwise the new width is used only if it lies
                        // strictly between a fifth of the screen width and the full screen width,
                        // which is (216, 1080) on a 1080-px screen.
                        if (layoutParams.width > newWidth && textViewArt.getTextSize() < 8) {
                        } else {
                            if (newWidth > size[0] / 5 && newWidth < size[0]) {
                                layoutParams.width = newWidth;
                                layoutParams.leftMargin = (int) (margl - dx);
                            }
                        }


                        // The height follows the same rule, and the top margin moves up by dy so
                        // the vertical centre stays put.
                        if (layoutParams.height > newHeight && textViewArt.getTextSize() < 8) {
                        } else {
                            // The height bounds come from size[1], the screen height.
                            if (newHeight > size[1] / 5 && newHeight < size[1]) {
                                layoutParams.height = newHeight;
                                layoutParams.topMargin = (int) (margt - dy);
                            }
                        }

                        layGroup.setLayoutParams(layoutParams);
                        textArtEntity.setParams(layoutParams);
                        break;
                }
                layGroup.invalidate();
                // Returning true consumes ACTION_DOWN, so the button keeps receiving the MOVE
                // events of the same gesture.
                return true;
            }
        });

        btnrot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) layGroup
                        .getLayoutParams();
                int Y = (int) event.getRawY();
                int X = (int) event.getRawX();

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        layBg = (RelativeLayout) getParent();
                        int location[] = new int[2];
                        layBg.getLocationOnScreen(location);

                        startDegree = layGroup.getRotation();
                        // The pivot is the sticker's centre in screen pixels: the parent's screen
                        // position plus the margin plus half this view's size.
                        pivx = (layoutParams.leftMargin + (getWidth() / 2))
                                + location[0];
                        pivy = (layoutParams.topMargin + (getHeight() / 2))
                                + location[1];
                        basex = X - pivx;
                        // The y value is inverted so that atan2 gives counter-clockwise angles as
                        // in standard maths.
                        basey = pivy - Y;
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int x1 = X - pivx;
                        int y1 = pivy - Y;

                        double angle2 = Math.toDegrees(Math
                                .atan2(y1, x1));
                        double angle1 = Math.toDegrees(Math.atan2(
                                basey, basex));

                        // Because y points up, clockwise finger motion lowers the angle, so start
                        // minus current is positive clockwise, matching View rotation. For
                        // example, a finger moving from the right of the pivot (0°) to below it
                        // (-90°) gives 90, a quarter turn clockwise. The difference is truncated
                        // to an int, and negative values have 360 added.
                        float angle = ((int) (angle1 - angle2) < 0) ? (int) (angle1 - angle2) + 360
                                : (int) (angle1 - angle2);

                        layGroup.setLayerType(
                                View.LAYER_TYPE_HARDWARE, null);
                        // Adds the turn to the rotation at touch-down, reduced modulo 360.
                        rotate((startDegree + angle) % 360);

                        break;
                }
                layGroup.invalidate();
                return true;
            }
        });

        btndel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is told before removal, while the view is still attached to its
                // parent.
                if (textArtListener != null)
                    textArtListener.onClosed(layGroup);
                layBg = (RelativeLayout) getParent();
                layBg.removeView(layGroup);
            }
        });

        btnflip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setFlip();
            }
        });

        // The controls start hidden, and the text view starts unfocusable and unselected.
        disableAll();
    }

    public void setBackAlpha(int i) {
        // Converts a 0–100 percentage into a 0–1 alpha, so 50 gives 0.5.
        float alpha = i / 100F;
        ivimage.setAlpha(alpha);
    }

    public void setBackColor(int color) {
        ivimage.setBackgroundColor(color);
    }

    public JSONResponse.TextArtEntity getTextArtEntity() {
        return textArtEntity;
    }

    /**
     * Restores a sticker from its entity. Saved params are applied as they are; otherwise the
     * entity's position and size, stored as percentages, are turned into pixels through utils and
     * grown by a 12 dp padding on every side. For example, with a layout width of 1000, x 10,
     * width 50 and a padding of 30 px, the left margin is 70 and the width is 560.
     */
    public void setTextArtEntity(JSONResponse.TextArtEntity textArtEntity, String text, int color, Typeface typeface,
                                 int style) {
        this.textArtEntity = textArtEntity;
        float padding = 0;
        if (textArtEntity.getParams() != null) {
            setParams(textArtEntity.getParams());
        } else {
            padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

            float sx = textArtEntity.getX_position();
            float sy = textArtEntity.getY_position();
            float w = textArtEntity.getWidth();
            float h = textArtEntity.getHeight();

            float x = utils.getPercentageRelativeToLayoutWidth(sx);
            float y = utils.getPercentageRelativeToLayoutHeight(sy);
            float width = utils.getPercentageRelativeToLayoutWidth(w);
            float height = utils.getPercentageRelativeToLayoutHeight(h);

            int marginLeft = (int) (x - padding);
            int marginTop = (int) (y - padding);
            int sWidth = (int) (width + 2 * padding);
            int sHeight = (int) (height + 2 * padding);

            setLayoutWH(sWidth, sHeight, marginLeft, marginTop, padding);
        }


        float rotation = textArtEntity.getRotation();
        rotate(rotation);

        // When style is 2, setText keeps the current colour and typeface and changes only the
        // text.
        setText(text, color, typeface, style);
        String font = textArtEntity.getFont();
        if (font != null && !font.isEmpty()) {
            // If the font fails to load, the typeface set by setText stays in place.
            try {
                setFontFromAssets(font);
            } catch (Exception e) {
            }
        }

        String gradientStartColor = textArtEntity.getGradient_start_color();
        String getGradient_end_color = textArtEntity.getGradient_end_color();
        boolean underline = textArtEntity.getUnderline();
        underline(underline);
        boolean flip = textArtEntity.getFlip();

        // setFlip also calls textArtEntity.flip(), so on this path flip is called on the entity
        // twice.
        if (flip) {
            textArtEntity.flip();
            setFlip();
        }

        float shadowRadius = textArtEntity.getShadow_radius();
        float shadowDx = textArtEntity.getShadow_x_offset();
        float shadowDy = textArtEntity.getShadow_y_offset();
        String shadowColor = textArtEntity.getShadow_color();


        // isEmpty requires shadowColor to be non-null once the three numeric checks pass, and
        // Color.parseColor throws on a string it cannot parse.
        if (shadowRadius != 0F && shadowDx != 0F && shadowDy != 0F && !shadowColor.isEmpty()) {
            int color1 = Color.parseColor(shadowColor);
        }
    }

    /**
     * Leaving the text view unselected is what lets the drag handler's isSelected check pass.
     */
    public void disableAll() {
        btndel.setVisibility(View.INVISIBLE);
        btnrot.setVisibility(View.INVISIBLE);
        btnscl.setVisibility(View.INVISIBLE);
        imgring.setVisibility(View.INVISIBLE);
        btnflip.setVisibility(View.INVISIBLE);
        textViewArt.setCursorVisible(false);
        textViewArt.setSelected(false);
        textViewArt.setFocusable(false);
        textViewArt.setFocusableInTouchMode(false);
        textViewArt.setClickable(false);
        textViewArt.reAdjust();
        textViewArt.invalidate();
    }

    /**
     * Only the controls are shown; the text view's focus, selection and clickable flags stay as
     * disableAll left them.
     */
    public void enableAll() {
        btndel.setVisibility(View.VISIBLE);
        btnrot.setVisibility(View.VISIBLE);
        btnscl.setVisibility(View.VISIBLE);
        btnflip.setVisibility(View.VISIBLE);
        imgring.setVisibility(View.VISIBLE);
    }

    public void setTextGravity(int gravity) {
        textViewArt.setGravity(gravity);
        // This requires a non-null textArtEntity.
        textArtEntity.setGravity(gravity);
    }

    public int getTextGravity() {
        return textViewArt.getGravity();
    }

    public void setFontFromAssets(String font) {
        // Loads the file from the assets "Font/" folder; Typeface.createFromAsset throws if the
        // file is missing, and the entity stores only the bare file name.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Font/" + font);
        setFont(typeface);
        textArtEntity.setFont(font);
    }

    private void setFont(Typeface typeface) {
        textViewArt.setTypeface(typeface);
        textViewArt.reAdjust();
    }

    public void setTextAlpha(float alpha) {
        textViewArt.setAlpha(alpha);
        // The view takes alpha from 0 to 1, while the entity stores it from 0 to 255, rounded: 0.5
        // gives 128.
        textArtEntity.setAlpha(Math.round(255 * alpha));
    }

    @Override
    public float getAlpha() {
        return textViewArt.getAlpha();
    }

    public void setTextAlpha(int i) {
        // Takes a percentage, so 40 gives 0.4, which the entity stores as 102.
        float alpha = i / 100F;
        setTextAlpha(alpha);
    }

    public void setTextColor(int color) {

        // Nothing changes while utils is null. The colour goes to the text view only, not to the
        // entity.
        if (utils == null)
            return;
        try {
            textViewArt.setTextColor(color);
            textViewArt.reAdjust();
            textViewArt.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setTextColor(String color) {
        if (color == null) {
            return;
        }
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException on other strings.
        setTextColor(Color.parseColor(color));
    }


    public TextPaint getPaint() {

        return textViewArt.getPaint();
    }

    private void setStyle(int style) {
        Typeface typeface = textViewArt.getTypeface();

        // Keeps the current font family and applies only the style to it.
        textViewArt.setTypeface(typeface, style);
        textViewArt.reAdjust();
        textViewArt.invalidate();
    }

    /**
     * Changes only the text view's paint; the entity is not updated here.
     */
    public void underline(boolean flag) {
        if (flag) {
            // Only the underline bit changes; the other paint flags stay.
            textViewArt.setPaintFlags(textViewArt.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            // Clears only the underline bit.
            textViewArt.setPaintFlags(textViewArt.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    public void setFlip() {

        // A 180° turn about the Y axis mirrors the text; the exact comparison with 180 toggles
        // between the two states.
        if (textViewArt.getRotationY() == 180) {
            textViewArt.setRotationY(0F);
        } else {
            textViewArt.setRotationY(180F);
        }
        textArtEntity.flip();
    }

    public void setText(String text, int color, Typeface typeface, int style) {
        // Style 2 skips the colour and typeface and changes only the text.
        if (style != 2) {
            textViewArt.setTextColor(color);
            textViewArt.setTypeface(typeface);
        }
        textViewArt.setText(text);
        textArtEntity.setText(text);
    }

    public void rotate(float rotation) {
        layGroup.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Rotates the whole group, controls included, about the view's pivot, which defaults to
        // its centre.
        layGroup.setRotation(rotation);
        layGroup.invalidate();
        textArtEntity.setRotation(rotation);
    }

    private void setLayoutWH(int sWidth, int sHeight, int marginLeft, int marginTop, float padding) {
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.width = sWidth;
        param.height = sHeight;
        param.leftMargin = marginLeft;
        param.topMargin = marginTop;

        // Negative right and bottom margins equal to the padding pair with the left and top
        // margins, which were already moved back by the same padding.
        param.bottomMargin = (int) -padding;
        param.rightMargin = (int) -padding;
        layGroup.setLayoutParams(param);
        layGroup.invalidate();
        textArtEntity.setParams(param);
    }

    private void setParams(RelativeLayout.LayoutParams param) {
        // Applies the saved params and passes the same object back to the entity.
        layGroup.setLayoutParams(param);
        layGroup.invalidate();
        textArtEntity.setParams(param);
    }

    public void setOnTextArtListener(TextArtListener textArtListener) {
        this.textArtListener = textArtListener;
    }

    public interface TextArtListener {
        /**
         * Called by the close button before this view leaves its parent.
         */
        void onClosed(View view);

        void onDoubleTapped(View view, String text, int color, Typeface typeface);

        void onSingleTapped(View view);
    }

    /**
     * Returns {widthPixels, heightPixels} from the display metrics, or {0, 0} while context is
     * null.
     */
    public int[] getScreenSizeInPixels() {
        int height = 0, width = 0;

        if (context != null) {
            height = context.getResources().getDisplayMetrics().heightPixels;
            width = context.getResources().getDisplayMetrics().widthPixels;
        }
        return new int[]{width, height};
    }
}
