/*
 * An EditText that reports every cursor or selection change to one listener before passing it on
 * to the normal handling.
 */
package me.evdezo.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class TopicTitleEditText extends EditText {
    public interface SelectionListener {
        void onSelectionChanged(int selStart, int selEnd);
    }

    /**
     * Null until setListener is called, so changes before then are not reported.
     */
    private SelectionListener listener;

    public TopicTitleEditText(Context context) {
        this(context, null);
    }

    public TopicTitleEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicTitleEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        if (listener != null) {
            listener.onSelectionChanged(selStart, selEnd);
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    /**
     * Replaces any earlier listener, and passing null stops the reports.
     */
    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }
}
