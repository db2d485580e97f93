/*
 * Builds local avatar file paths under the app's files directory and loads them as drawables. init
 * must run first, because before it getIconPath returns null.
 */
package com.galvilin.t4t;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.File;

public class IconFiles {
	
	private static final String TAG = IconFiles.class.getSimpleName();
	private static String filesDir;

	public static void init(Context context) {
		filesDir = context.getFilesDir().getPath();
	}
	
	public static String getIconPath(AvatarSize avatarSize, String userName) {
		String iconPath;
		if (filesDir == null) {
			iconPath = null; 
		} else {
			// BIGGER gets its own file, while MINI and NORMAL share one; for example, user bob
			// gives <filesDir>/bob-icon-normal.jpg.
			iconPath = filesDir + "/" + userName + "-icon-normal.jpg";
			if (avatarSize == AvatarSize.BIGGER) {
				iconPath = filesDir + "/" + userName + "-icon-bigger.jpg";
			}
		}
		return iconPath;
	}
	
	public static boolean fileExists(String path) {
		File f = new File(path);
		return f.exists();
	}
	
	public static Drawable loadDrawable(String path) {
		return Drawable.createFromPath(path);
	}
}
