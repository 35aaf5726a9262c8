package me.evdezo.android.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import me.evdezo.android.R;

/**
 * Dialog asking for the image-attachment permission. The positive button opens this app's page in
 * system settings, and the negative button runs dismiss().
 */
public class PermissionDialogFragment extends DialogFragment {

  public static PermissionDialogFragment newInstance() {
    return new PermissionDialogFragment();
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new AlertDialog.Builder(getActivity()).setMessage(R.string.attach_image_require_permission_message)
        .setPositiveButton(R.string.attach_image_require_permission_ok, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            // Opens the app's system settings page so the permission can be granted there
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package name is hard-coded. It must match the installed application id, or the
            // settings page opens for another package or for none.
            Uri uri = Uri.parse("package:me.evdezo.android");
            intent.setData(uri);
            startActivity(intent);
          }
        })
        .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            dismiss();
          }
        })
        .create();
  }

  /**
   * The fragment manager is passed on together with the fixed tag "PermissionDialogFragment".
   */
  public void showPermissionDialog(FragmentManager manager) {
    show(manager, "PermissionDialogFragment");
  }
}
