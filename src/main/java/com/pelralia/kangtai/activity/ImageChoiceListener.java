package com.pelralia.kangtai.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Handles the choose_image dialog: item 0 picks a picture from the gallery (request code 1), item 1
 * takes one with the camera into tempFile (request code 2). EditableActivity crops either result.
 */
class ImageChoiceListener implements DialogInterface.OnClickListener {
    final EditableActivity activity;

    ImageChoiceListener(EditableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Any other item does nothing.
        switch (which) {
            //gallery
            case 0:
                Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pick.setType("image/*");
                activity.startActivityForResult(pick, 1);
                break;
            //camera
            case 1:
                // tempFile is set before the camera starts, so the result for code 2 can find it.
                // Each photo overwrites the same file.
                activity.tempFile = new File(activity.getExternalCacheDir(), "temp_image.jpg");
                Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(activity.tempFile));
                activity.startActivityForResult(capture, 2);
                break;
        }
    }
}
