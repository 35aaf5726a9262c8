/*
 * Implements an on-screen katakana keyboard whose keys accept taps and flicks, and keeps the text
 * being typed in buffer. Each KeyView forwards its touches to onKeyTouch, which works out the
 * flick direction from the finger's offset from the key's centre. On release it edits the buffer
 * through inputCharacter, appendCharacter, convertSmallKana or deleteLast, or it republishes the
 * text. Edits and setText calls report the buffer and the selected slot to the hosting activity
 * through Listener.
 */
package me.evdezo.android.ui.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.Arrays;
import java.util.List;

import me.evdezo.android.R;
import me.evdezo.android.ui.view.KeyView;

public class KatakanaKeyboardFragment extends Fragment implements KeyView.KeyTouchListener {

    public interface Listener {

        /**
         * Receives the whole text after each change, together with the index, from 0 to 3, of the
         * slot that the next tap fills or cycles.
         */
        void onTextChanged(String text, int selectedIndex);

    }


    // Maps each katakana to its next variant (small, voiced or semi-voiced form), cycling back.
    private static final SparseIntArray kanaPairs = new SparseIntArray();
    static {
        int[] kanaTable1 = {
                12450, 12452, 12454, 12456, 12458, 12459, 12461, 12463, 12465, 12467, 12469, 12471, 12473, 12475, 12477, 12479, 12481, 12486, 12488, 12495, 12498, 12501, 12504, 12507, 12516, 12518, 12520, 12527
        };
        int[] kanaTable2 = {
                12449, 12451, 12453, 12455, 12457, 12460, 12462, 12464, 12466, 12468, 12470, 12472, 12474, 12476, 12478, 12480, 12482, 12487, 12489, 12496, 12499, 12502, 12505, 12508, 12515, 12517, 12519, 12526
        };
        // Each entry of the first table and the entry at the same position in the second map to
        // each other, so the convert key toggles between the two.
        for (int i = 0; i < kanaTable1.length; i++) {
            kanaPairs.append(kanaTable1[i], kanaTable2[i]);
            kanaPairs.append(kanaTable2[i], kanaTable1[i]);
        }
        int[] hankTable1 = { 12484, 12495, 12498, 12501, 12504, 12507 };
        int[] hankTable2 = { 12483, 12496, 12499, 12502, 12505, 12508 };
        int[] hankTable3 = { 12485, 12497, 12500, 12503, 12506, 12509 };
        // Each column forms a three-step cycle. Keys such as 12495 also appear in the first
        // tables, and SparseIntArray.append replaces an existing key's value, so for those
        // characters this three-step cycle overrides the earlier two-way pair.
        for (int i = 0; i < hankTable1.length; i++) {
            kanaPairs.append(hankTable1[i], hankTable2[i]);
            kanaPairs.append(hankTable2[i], hankTable3[i]);
            kanaPairs.append(hankTable3[i], hankTable1[i]);
        }
    }


    @Bind({R.id.key1, R.id.key2, R.id.key3, R.id.key4, R.id.key5, R.id.key6, R.id.key7,
            R.id.key8, R.id.key9, R.id.key10, R.id.key11, R.id.key12, R.id.key13})
    List<KeyView> keyViews;

    private Listener listener;


    /**
     * Holds the text being typed; the checks at last index 3 stop appends from going past four
     * characters, and the constructor argument is only an initial capacity.
     */
    private StringBuilder buffer = new StringBuilder(4);
    /**
     * Marks the slot the next centre tap works on. When it equals the last index and the last
     * character belongs to the tapped key, the tap cycles that character instead of adding one.
     */
    private int selectedIndex = 0;


    // Region of the touch: 0 center, 1 left, 2 top, 3 right, 4 bottom.
    private static int getTouchRegion(float x, float y, View v) {
        int ret = 0;
        // x and y are offsets from the key's centre, so this holds for any point inside the key,
        // and only a release outside the key counts as a flick.
        if (Math.abs(x) < v.getWidth() / 2 && Math.abs(y) < v.getHeight() / 2) {
            ret = 0;
        } else {
            // The two diagonals split the outside into four wedges, and since y grows downward, a
            // negative y is above the key. A 40x40 key released at offset (30, -50) fails the
            // centre test, and -50 <= 30 with -50 <= -30 gives 2, top. On a diagonal the first
            // matching branch wins, so (30, 30) gives 3.
            if (y <= x && y >= -x) {
                ret = 3;
            } else if (y <= x && y <= -x) {
                ret = 2;
            } else if (y >= x && y <= -x) {
                ret = 1;
            } else if (y >= x && y >= -x) {
                ret = 4;
            }
        }
        return ret;
    }

    /**
     * Keeps at most the first four characters; shorter text is returned whole.
     */
    private static String limitLength(String text) {
        return text.substring(0, Math.min(4, text.length()));
    }


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // A host that does not implement Listener gets no callbacks, and edits then change only
        // the buffer.
        if (activity instanceof Listener) {
            listener = (Listener)activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_katakana_keyboard, container, false);
        ButterKnife.bind(this, view);
        // Every key reports to this fragment, so onKeyTouch tells keys apart only by their type
        // and values.
        for (KeyView keyView : keyViews) {
            keyView.setListener(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }


    @Override
    public void onKeyTouch(KeyView view, MotionEvent event) {
        // Shifts the touch point so it is relative to the key's centre before classifying it.
        int nextIndex = getTouchRegion(
                event.getX() - view.getWidth() / 2,
                event.getY() - view.getHeight() / 2,
                view
        );
        switch (event.getAction()) {
            // A press shows the popup with the centre highlighted, a move tracks the region under
            // the finger, and only a release changes the text.
            case MotionEvent.ACTION_DOWN:
                view.showPopup();
                view.highlightSection(0);
                break;

            case MotionEvent.ACTION_MOVE:
                view.highlightSection(nextIndex);
                break;

            case MotionEvent.ACTION_UP:
                view.dismissPopup();

                // Key types 1, 2 and 3 route to deleteLast, convertSmallKana and publishText. They
                // act only on a release at the centre, and a flick off them does nothing.
                int keyType = view.getKeyType();
                if (keyType == 1) {
                    if (nextIndex == 0) {
                        deleteLast();
                    }
                    break;
                } else if (keyType == 2) {
                    if (nextIndex == 0) {
                        convertSmallKana();
                    }
                    break;
                } else if (keyType == 3) {
                    if (nextIndex == 0) {
                        publishText();
                    }
                    break;
                }

                // For every other key, a centre tap goes through the key's cycle order and a flick
                // adds the value for that direction.
                String value = view.getKeyValue(nextIndex);
                if (nextIndex == 0) {
                    inputCharacter(value, view.getKeyValueOrder());
                } else {
                    appendCharacter(value);
                }
                break;
        }
    }

    private void inputCharacter(String value, String[] order) {
        if (!TextUtils.isEmpty(value)) {
            // length holds the index of the last character, or -1 when the buffer is empty.
            int length = buffer.length() - 1;
            if (length < 0) {
                // The first character is appended without moving selectedIndex.
                buffer.append(value);
            } else {
                List<String> values = Arrays.asList(order);
                int index = values.indexOf(String.valueOf(buffer.charAt(length)));
                // With order {a, b, c}, buffer "xa" and selectedIndex 1, the last character is
                // found at index 0 and becomes b, and a tap on c wraps back to a. If the last
                // character is not in this key's order, or the selection is past it, the next
                // branches handle the tap.
                if (length == selectedIndex && index != -1) {
                    int nextIndex;
                    if (index == values.size() - 1) {
                        // loop to first
                        nextIndex = 0;
                    } else {
                        nextIndex = index + 1;
                    }
                    buffer.replace(length, length + 1, values.get(nextIndex));
                } else if (length == 3) {
                    buffer.replace(length, length + 1, value);
                } else {
                    // The selection moves to the slot being appended, so "ab" gives index 2 and
                    // the next tap on this key cycles the new character.
                    selectedIndex = Math.min(buffer.length(), 3);
                    buffer.append(value);
                }
            }
            if (listener != null) {
                listener.onTextChanged(buffer.toString(), selectedIndex);
            }
        }
    }

    private void appendCharacter(String value) {
        if (!TextUtils.isEmpty(value)) {
            int length = buffer.length() - 1;
            // When the buffer is full, the last character is replaced and the selection is left as
            // is.
            if (length == 3) {
                buffer.replace(length, length + 1, value);
            } else {
                buffer.append(value);
                // Unlike a tap, this moves the selection past the new character. "ab" plus "c"
                // gives selection 3 against last index 2, so a following tap adds a character
                // instead of cycling.
                selectedIndex = Math.min(buffer.length(), 3);
            }
            if (listener != null) {
                listener.onTextChanged(buffer.toString(), selectedIndex);
            }
        }
    }

    private void convertSmallKana() {
        int length = buffer.length() - 1;
        if (length >= 0) {
            // SparseIntArray returns 0 for a missing key, so a character with no variant is left
            // alone and no change is reported.
            int value = kanaPairs.get(buffer.charAt(length));
            if (value != 0) {
                buffer.replace(length, length + 1, String.valueOf((char)value));
                if (listener != null) {
                    listener.onTextChanged(buffer.toString(), selectedIndex);
                }
            }
        }
    }

    private void deleteLast() {
        int length = buffer.length() - 1;
        if (length >= 0) {
            buffer.delete(length, length + 1);
            // Deleting ends any cycling: "abc" becomes "ab" with selection 2, past the last index
            // 1.
            selectedIndex = Math.min(buffer.length(), 3);
            if (listener != null) {
                listener.onTextChanged(buffer.toString(), selectedIndex);
            }
        }
    }

    private void publishText() {
        // Moves the selection past the last character, or onto slot 3 when full, which ends
        // multi-tap cycling, and reports the unchanged text.
        selectedIndex = Math.min(buffer.length(), 3);
        if (listener != null) {
            listener.onTextChanged(buffer.toString(), selectedIndex);
        }
    }

    public void setText(String text) {
        // Replaces the buffer with the text trimmed to four characters, selects the next slot to
        // fill and tells the listener, which in the nickname screen redraws its slots.
        buffer = new StringBuilder(limitLength(text));
        selectedIndex = Math.min(buffer.length(), 3);
        if (listener != null) {
            listener.onTextChanged(buffer.toString(), selectedIndex);
        }
    }

}
