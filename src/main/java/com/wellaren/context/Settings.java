/*
 * Loads the theme, the forum's module id and the server address from app resources once, into
 * public fields that other code may change afterwards.
 */
package com.wellaren.context;

import android.content.Context;
import android.content.res.Resources;

import com.yammy.videos.R;

/**
 * Settings read from res/values/settings.xml.
 */
public final class Settings {
	public final Theme theme = new Theme();
	public long forumModuleId;
	public String forumUrl;

	public static final class Theme {
		/** "LIGHT" or "DARK". */
		public String PrimaryBgColor;
		/** "#RRGGBB". */
		public String ActionBarBgColor;
	}

	public Settings(Context context) {
		Resources res = context.getResources();
		theme.PrimaryBgColor = res.getString(R.string.PrimaryBgColor);
		// Masking with 0xFFFFFF drops the alpha byte, so 0xFF3F51B5 becomes "#3F51B5".
		theme.ActionBarBgColor = String.format("#%06X", res.getColor(R.color.ActionBarBgColor) & 0xFFFFFF);
		forumModuleId = res.getInteger(R.integer.forum_module_id);
		forumUrl = res.getString(R.string.forum_url);
	}
}
