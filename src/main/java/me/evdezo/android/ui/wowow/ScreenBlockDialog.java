package me.evdezo.android.ui.wowow;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import me.evdezo.android.R;

/**
 * Modal dialog that stays up while an external display is connected. The static flag lets only one
 * instance be shown at a time, whichever object is used.
 */
public class ScreenBlockDialog extends DialogFragment {

    /**
     * Shared by every instance. It is set in showIfNotShown and cleared in onDestroy(), so repeated show
     * calls before then do nothing.
     */
    private static boolean shown = false;

    public static ScreenBlockDialog newInstance() {
        return new ScreenBlockDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Disable cancelable
        setCancelable(false);

        // Dismiss this dialog once the external monitor is disconnected.
         ExternalDisplayDetector.getInstance(getContext())
                 .addListener(new ExternalDisplayDetector.DisplayStateListener() {

                     @Override
                     public void onExternalDisplayConnected() {
                         // Do nothing
                     }

                     @Override
                     public void onExternalDisplayDisconnected() {
                         // Unregister before closing so the detector stops calling this dialog.
                         // The detector loops over a copy for this event, so removing here does
                         // not disturb its loop.
                         ExternalDisplayDetector.getInstance(getContext()).removeListener(this);
                         dismiss();
                     }
                 });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the view for this fragment.
        View view = inflater.inflate(R.layout.fragment_screen_block_dialog, null);

        // The OK button only works on API 16 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            view
                    .findViewById(R.id.ok_button)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog closes only when no external route is present. Otherwise
                            // the user is asked to turn external output off, and the dialog stays.
                            if (ExternalDisplayDetector.isExternalDisplayConnected(getContext())) {
                                Toast.makeText(getContext(), "画面の外部出力をOFFにしてください", Toast.LENGTH_SHORT).show();
                            } else {
                                dismiss();
                            }
                        }
                    });
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Allow the dialog to be shown again.
        shown = false;
    }

    public synchronized void showIfNotShown(FragmentManager fragmentManager) {
        if (!shown) {
            shown = true;
            // The tag is fixed, so every instance is added under the same tag.
            super.show(fragmentManager, "default_dialog");
        }
    }
}
