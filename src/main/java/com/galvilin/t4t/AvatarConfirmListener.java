/*
 * Positive-button handler of the avatar confirmation dialog. It starts a content picker limited to
 * images, and the result comes back to the reader activity rather than to this listener.
 */
package com.galvilin.t4t;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Opens the image picker; onActivityResult receives the picture under request code 1234.
 */
class AvatarConfirmListener implements DialogInterface.OnClickListener {
	final ReaderActivity activity;

	AvatarConfirmListener(ReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// A picker that writes a file puts it in the temp photo file that onActivityResult reads.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.getTempPhotoUri());
		// Starting the picker for a result, rather than plainly, is what routes the picked image
		// back to the activity.
		activity.startActivityForResult(intent, 1234);
	}
}
