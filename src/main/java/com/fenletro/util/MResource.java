package com.fenletro.util;

import android.content.Context;

/**
 * Finds the app's resources by name in the context's package, so that the code needs no R class.
 * An id is 0 when no resource of that name and type exists.
 */
public class MResource {

	/**
	 * className is the resource type as in R's inner class names, for example "drawable", and name
	 * has no type prefix. Each call searches by name, so a caller that looks up the same name
	 * often can keep the id.
	 */
	public static int getIdByName(Context context, String className, String name) {
		return context.getResources().getIdentifier(name, className, context.getPackageName());
	}

	public static int getLayoutIdByName(Context context, String name) {
		return getIdByName(context, "layout", name);
	}

	public static int getViewIdByName(Context context, String name) {
		return getIdByName(context, "id", name);
	}

	public static int getStringIdByName(Context context, String name) {
		return getIdByName(context, "string", name);
	}

	public static int getDrawableIdByName(Context context, String name) {
		return getIdByName(context, "drawable", name);
	}

	public static int getMipmapIdByName(Context context, String name) {
		return getIdByName(context, "mipmap", name);
	}

	/**
	 * Same lookup as the others, for the "color" type.
	 */
	public static int getColorIdByNamecolor(Context context, String name) {
		return getIdByName(context, "color", name);
	}

	/**
	 * Same lookup as the others, for the "dimen" type.
	 */
	public static int getDImenIdByNamedimen(Context context, String name) {
		return getIdByName(context, "dimen", name);
	}

	public static int getArrayIdByName(Context context, String name) {
		return getIdByName(context, "array", name);
	}

	public static int getRawIdByName(Context context, String name) {
		return getIdByName(context, "raw", name);
	}

	public static int getStyleIdByName(Context context, String name) {
		return getIdByName(context, "style", name);
	}

	/** The string's value, or "" when the app has no string of that name. */
	public static String getStringValueByName(Context context, String name) {
		return getStringValueByName(context, name, "");
	}

	/** The string's value, or defValue when the app has no string of that name. */
	public static String getStringValueByName(Context context, String name, String defValue) {
		int id = getStringIdByName(context, name);
		// Checked first because getString throws Resources.NotFoundException for id 0.
		return id == 0 ? defValue : context.getString(id);
	}
}
