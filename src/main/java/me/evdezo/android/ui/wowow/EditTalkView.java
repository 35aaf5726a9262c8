/*
 * Sees the back key before the soft keyboard handles it and, on key-up, tells the ImeListener
 * first and then the EditTalkListener found on the context at construction. It always returns the
 * superclass result, so the default back handling still happens after both callbacks.
 */
package me.evdezo.android.ui.wowow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Talk input that reports the keyboard being closed with the back key, to the ImeListener and to a
 * context that implements EditTalkListener.
 */
public class EditTalkView extends EditText {

    public interface ImeListener {
        void onImeBack(EditTalkView view);
    }

    public interface EditTalkListener {
        void onEditTalkClosed();
    }

    private ImeListener imeListener;
    private EditTalkListener editTalkListener;

    public EditTalkView(Context context) {
        this(context, null);
    }

    public EditTalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An Activity or other context that implements EditTalkListener is wired up automatically;
        // no setter exists for this listener.
        if (context instanceof EditTalkListener) {
            editTalkListener = (EditTalkListener) context;
        }
    }

    public void setOnImeListener(ImeListener listener) {
        this.imeListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Acting only on ACTION_UP gives one notice per back press instead of one each for down
        // and up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (imeListener != null) imeListener.onImeBack(this);
            if (editTalkListener != null) editTalkListener.onEditTalkClosed();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
