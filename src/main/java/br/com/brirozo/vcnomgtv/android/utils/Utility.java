/*
 * Queries a content URI and returns its data path, MIME type and id as a three-element array, in
 * that order.
 */
package br.com.brirozo.vcnomgtv.android.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public final class Utility {

	public static String[] getInfosFromURI(Context context, Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media._ID };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, proj, null, null, null);
			int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			int column_index_mime = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE);
			int column_index_id = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
			// Only the first row is read; on an empty result getString throws and the catch below
			// returns null.
			cursor.moveToFirst();
			return new String[] { cursor.getString(column_index_data), cursor.getString(column_index_mime), cursor.getString(column_index_id) };
		} catch (Exception e) {
			// A null cursor, a missing column or an empty result all end here.
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
