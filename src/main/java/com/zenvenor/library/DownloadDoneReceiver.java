/*
 * Turns a download-complete broadcast into an ACTION_VIEW of the finished file. It looks up the
 * download by its id in DownloadManager and opens it only if the row exists and its status is
 * successful.
 */
package com.zenvenor.library;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.MimeTypeMap;

/**
 * Opens a download once it has finished successfully, with the media type of its file's
 * extension, so that an update package goes to the installer.
 */
public class DownloadDoneReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// -1 when the broadcast carries no id.
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
		try {
			// If the cursor is empty or the status is anything other than successful (failed, for
			// example), the method returns before starting an activity, and the finally block
			// still closes the cursor.
			if (!cursor.moveToFirst() || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
					!= DownloadManager.STATUS_SUCCESSFUL)
				return;
			String file = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
			// The type comes from the local URI's extension, so update.apk is opened as
			// application/vnd.android.package-archive.
			String type = MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file));
			Intent open = new Intent(Intent.ACTION_VIEW);
			open.setDataAndType(Uri.parse(file), type);
			// Needed because a receiver's context is not an activity.
			open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(open);
		} finally {
			cursor.close();
		}
	}
}
