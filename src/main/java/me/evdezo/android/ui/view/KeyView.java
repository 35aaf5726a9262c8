/*
 * A keyboard key view that inflates its own layout and reads its labels, value order, image, color
 * mode, type and position from XML attributes. Its height is always 0.71 of its width. Touches
 * switch its background color and go on to a KeyTouchListener. The listener can then use the flick
 * popup: showPopup opens a 3-by-3 cell window around the key with up to five labels,
 * highlightSection marks one direction, and dismissPopup closes it. The popup and its text views
 * only exist once onMeasure has run, because onMeasure builds them.
 */
package me.evdezo.android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import me.evdezo.android.R;

public class KeyView extends FrameLayout {

    @Bind(R.id.key_text) TextView keyText;
    @Bind(R.id.key_image) ImageView keyImage;

    /**
     * After construction this is always 0 or 1, because any nonzero attribute value maps to 1; it
     * picks which color means pressed in setImage.
     */
    private final int colorMode;
    /**
     * One of 0 to 3; any other attribute value falls back to 0.
     */
    private final int keyType;
    /**
     * Taken as-is from the keyPosition attribute, or -1 when it is absent.
     */
    private final int position;
    /**
     * False when the key has neither labels nor an image; such a key is not recolored on touch and
     * its touches never reach the listener.
     */
    private final boolean interactive;
    /**
     * Index 0 is the label shown on the key; indices 1 to 4 are the left, top, right and bottom
     * flick labels, matching the locations in getPopupTextView. Never null, but empty when no
     * array is given.
     */
    private final String[] keyLabels;
    private final String[] keyValueOrder;

    /**
     * Null until the first measure pass, then replaced on every pass.
     */
    private PopupWindow popupWindow;

    private TextView centerText;
    private TextView topText;
    private TextView leftText;
    private TextView bottomText;
    private TextView rightText;

    private KeyTouchListener listener;

    public KeyView(final Context context) {
        this(context, null);
    }

    public KeyView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflate and bind view
        LayoutInflater.from(context).inflate(R.layout.view_key, this, true);
        // Binding has to follow inflation, because the bound fields refer to views inside the
        // inflated layout.
        ButterKnife.bind(this);

        // Load attributes
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.KeyView);
        final int colorMode = typedArray.getInt(R.styleable.KeyView_keyColorMode, 0);
        this.colorMode = colorMode == 0 ? 0 : 1;
        switch (typedArray.getInt(R.styleable.KeyView_keyType, 0)) {
            case 1:
                this.keyType = 1;
                break;
            case 2:
                this.keyType = 2;
                break;
            case 3:
                this.keyType = 3;
                break;
            default:
                this.keyType = 0;
                break;
        }

        final int keyLabelArrayId = typedArray.getResourceId(R.styleable.KeyView_keyLabels, 0);
        final int keyValueOrderId = typedArray.getResourceId(R.styleable.KeyView_keyValueOrder, 0);
        final int keyImageId = typedArray.getResourceId(R.styleable.KeyView_keyImage, 0);
        this.position = typedArray.getInt(R.styleable.KeyView_keyPosition, -1);
        typedArray.recycle();

        // Load key label
        if (keyLabelArrayId != 0) {
            keyLabels = getResources().getStringArray(keyLabelArrayId);
        } else {
            // An empty array instead of null lets hasAlternates, getKeyValue and the interactive
            // check work without null checks.
            keyLabels = new String[] {};
        }

        if (keyValueOrderId != 0) {
            this.keyValueOrder = getResources().getStringArray(keyValueOrderId);
        } else {
            this.keyValueOrder = new String[] {};
        }

        // Display the key image if available and the key text otherwise
        if (keyImageId != 0) {
            // An image wins: when keyImage is set, the text view is left empty even if labels
            // exist.
            keyImage.setImageResource(keyImageId);
        } else {
            String keyValue = keyLabels.length == 0 ? "" : keyLabels[0];
            keyText.setText(keyValue);
        }

        interactive = keyLabels.length != 0 || keyImageId != 0;
        // Paints the unpressed color once, so the key has the right background before any touch.
        setImage(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Height depends only on width: a width of 100 px gives 71 px, and the parent's height
        // spec is ignored.
        int viewHeight = (int) (viewWidth * .71f);

        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(viewWidth, viewHeight);

        // Each pass builds a new popup sized from getWidth and getHeight at that moment.
        createPopup();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (interactive) {
            // Only DOWN switches to the pressed color and only UP and CANCEL restore it; MOVE
            // leaves the color alone but is still forwarded.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setImage(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    setImage(false);
                    break;
            }

            if (listener != null) {
                listener.onKeyTouch(this, event);
            }
        }

        // Returning true for every event, interactive or not, keeps the whole gesture coming to
        // this view instead of passing it on.
        return true;
    }

    private void setImage(boolean pressed) {
        // Mode 0 is light at rest and dark when pressed, and mode 1 is the reverse; since
        // colorMode is only ever 0 or 1, exactly one branch runs.
        switch (colorMode) {
            case 0:
                final int light = R.color.keyboard_light;
                int dark = R.color.keyboard_dark;
                final int backgroundColor = pressed ? dark : light;
                setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColor));
                break;
            case 1:
                dark = R.color.keyboard_dark;
                final int light1 = R.color.keyboard_light;
                final int backgroundColor1 = pressed ? light1 : dark;
                setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColor1));
                break;
        }
    }

    public void setListener(KeyTouchListener listener) {
        this.listener = listener;
    }

    public String[] getKeyValueOrder() {
        return keyValueOrder;
    }

    /**
     * True once a second label exists, and this is what lets showPopup display the popup.
     */
    public boolean hasAlternates() {
        return keyLabels.length > 1;
    }

    /**
     * Returns an empty string, not null, for an index at or past the label count; with two labels,
     * index 3 gives "".
     */
    public String getKeyValue(final int index) {
        return keyLabels.length > index ? keyLabels[index] : "";
    }

    public int getKeyType() {
        return keyType;
    }

    public int getPosition() {
        return position;
    }

    private void createPopup() {
        // Inflated with this view as parent for its layout params but not attached to it, because
        // the popup window holds it.
        final GridLayout popupLayout = (GridLayout) LayoutInflater.from(getContext()).inflate(R.layout.popup_key, this, false);
        centerText = (TextView) ButterKnife.findById(popupLayout, R.id.popup_key_text_center);
        leftText = (TextView) ButterKnife.findById(popupLayout, R.id.popup_key_text_left);
        topText = (TextView) ButterKnife.findById(popupLayout, R.id.popup_key_text_top);
        rightText = (TextView) ButterKnife.findById(popupLayout, R.id.popup_key_text_right);
        bottomText = (TextView) ButterKnife.findById(popupLayout, R.id.popup_key_text_bottom);

        popupWindow = new PopupWindow(getContext());
        // Three times the key in each direction gives a 3-by-3 grid whose middle cell is the size
        // of the key.
        popupWindow.setWidth(getWidth() * 3);
        popupWindow.setHeight(getHeight() * 3);
        popupWindow.setContentView(popupLayout);
        popupWindow.setBackgroundDrawable(null);
        // With clipping off, the popup may extend past the screen edges, for example on a key at
        // the border.
        popupWindow.setClippingEnabled(false);
    }

    public void showPopup() {
        if (popupWindow != null) {
            // Dismissing first keeps repeated calls from stacking windows; for a key without
            // alternates the call only closes any open popup.
            popupWindow.dismiss();

            if (hasAlternates()) {
                // All five cells are hidden first, so a direction with an empty label stays blank
                // instead of showing older text.
                centerText.setVisibility(INVISIBLE);
                leftText.setVisibility(INVISIBLE);
                topText.setVisibility(INVISIBLE);
                rightText.setVisibility(INVISIBLE);
                bottomText.setVisibility(INVISIBLE);

                // Indices 0 to 4 map to center, left, top, right and bottom, the same order
                // getPopupTextView uses.
                for (int i = 0; i <= 4; i++) {
                    if (!TextUtils.isEmpty(keyLabels[i])) {
                        setPopupText(i, keyLabels[i]);
                    }
                }

                // showAsDropDown places the popup below the key, so moving it left by one width
                // and up by two heights puts the key in the middle cell; a 100 by 71 key gives
                // offsets (-100, -142).
                int x = -getWidth();
                int y = -getHeight() * 2;
                popupWindow.showAsDropDown(this, x, y);
            }
        }
    }

    private void setPopupText(int location, String text) {
        final TextView textView = getPopupTextView(location);
        if (textView != null) {
            textView.setVisibility(VISIBLE);
            textView.setText(text);
        }
    }

    public void highlightSection(int location) {
        // Every cell is reset to its default drawable first, so afterwards at most one cell shows
        // the flick highlight.
        centerText.setBackgroundResource(R.drawable.popup_default_center);
        topText.setBackgroundResource(R.drawable.popup_default_top);
        leftText.setBackgroundResource(R.drawable.popup_default_left);
        bottomText.setBackgroundResource(R.drawable.popup_default_bottom);
        rightText.setBackgroundResource(R.drawable.popup_default_right);

        final TextView textView = getPopupTextView(location);
        int drawable = R.drawable.popup_flick_center;
        // Location 0 uses the center drawable; for a location outside 0 to 4 getPopupTextView
        // returns null, so nothing is highlighted.
        switch (location) {
            case 1:
                drawable = R.drawable.popup_flick_left;
                break;
            case 2:
                drawable = R.drawable.popup_flick_top;
                break;
            case 3:
                drawable = R.drawable.popup_flick_right;
                break;
            case 4:
                drawable = R.drawable.popup_flick_bottom;
                break;
            case 0:
            default:
                break;
        }

        if (textView != null) {
            textView.setBackgroundResource(drawable);
        }
    }

    public void dismissPopup() {
        popupWindow.dismiss();
    }

    private TextView getPopupTextView(int location) {
        // Stays null for any location outside 0 to 4, and both callers check for that.
        TextView textView = null;
        switch (location) {
            case 0:
                textView = centerText;
                break;
            case 1:
                textView = leftText;
                break;
            case 2:
                textView = topText;
                break;
            case 3:
                textView = rightText;
                break;
            case 4:
                textView = bottomText;
                break;
        }
        return textView;
    }

    /**
     * Receives every event an interactive key gets, after the key has set its own pressed color.
     */
    public interface KeyTouchListener {
        void onKeyTouch(KeyView view, MotionEvent event);
    }
}
