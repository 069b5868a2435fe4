/*
 * Looks up resource ids by name and type through Resources.getIdentifier, and reads styleable
 * entries from the app's R class by reflection, caching them in resourceCache. getStyleableField
 * loads R, finds its nested class whose simple name is styleable, and stores every public field
 * there. The first lookup therefore fills the cache for later names. buildIndexMap is a separate
 * helper that orders keys by their int values.
 */
package com.dorrevik.util;

import android.content.Context;
import android.text.TextUtils;

import com.dorrevik.Dorrevik;

import java.lang.reflect.Field;
import java.util.HashMap;

public final class ResourceUtil {
	private static final String ANIM_TYPE = "anim";
	private static final String ATTR_TYPE = "attr";
	private static final String COLOR_TYPE = "color";
	private static final String STRING_TYPE = "string";
	private static final String DRAWABLE_TYPE = "drawable";
	private static final String DIMEN_TYPE = "dimen";
	private static final String ID_TYPE = "id";
	private static final String LAYOUT_TYPE = "layout";
	private static final String RAW_TYPE = "raw";
	private static final String STYLE_TYPE = "style";
	private static final String INTEGER_TYPE = "integer";
	private static final String STYLEABLE_TYPE = "styleable";

	/**
	 * Get resource ID by type and name.
	 */
	private static int getResourceId(Context context, String resourceName, String resourceType) {
		// getIdentifier returns 0 when no resource of this name and type exists in the app
		// package, and each typed getter below passes that 0 on.
		return context.getResources().getIdentifier(resourceName, resourceType, context.getPackageName());
	}

	private static int getAnimId(Context context, String resourceName) {
		return getResourceId(context, resourceName, ANIM_TYPE);
	}

	private static int getAttrId(Context context, String resourceName) {
		return getResourceId(context, resourceName, ATTR_TYPE);
	}

	private static int getColorId(Context context, String resourceName) {
		return getResourceId(context, resourceName, COLOR_TYPE);
	}

	private static int getStringId(Context context, String resourceName) {
		return getResourceId(context, resourceName, STRING_TYPE);
	}

	public static int getDrawableId(Context context, String resourceName) {
		return getResourceId(context, resourceName, DRAWABLE_TYPE);
	}

	private static int getDimenId(Context context, String resourceName) {
		return getResourceId(context, resourceName, DIMEN_TYPE);
	}

	private static int getViewId(Context context, String resourceName) {
		return getResourceId(context, resourceName, ID_TYPE);
	}

	private static int getLayoutId(Context context, String resourceName) {
		return getResourceId(context, resourceName, LAYOUT_TYPE);
	}

	private static int getRawId(Context context, String resourceName) {
		return getResourceId(context, resourceName, RAW_TYPE);
	}

	private static int getStyleId(Context context, String resourceName) {
		return getResourceId(context, resourceName, STYLE_TYPE);
	}

	private static int getIntegerId(Context context, String resourceName) {
		return getResourceId(context, resourceName, INTEGER_TYPE);
	}

	/**
	 * Maps styleable field names to their values, either Integer or int[]. It is filled by
	 * getStyleableField and not cleared in this class.
	 */
	public static HashMap<String, Object> resourceCache = new HashMap<String, Object>();

	/**
	 * Get styleable field (int or int[]) from the R.styleable class, with caching.
	 * Returns null if it cannot be found or read.
	 */
	private static Object getStyleableField(Context context, String resourceName) {
		Object result = null;

		// A name absent from R.styleable is never cached, so each request for it repeats the whole
		// reflective scan.
		if (resourceCache.containsKey(resourceName)) {
			result = resourceCache.get(resourceName);
			if (result != null) {
				return result;
			}
		}

		// The default is "<package>.R". A non-empty Dorrevik.getInstance().rFilePath overrides it,
		// for an R class under another name.
		String rClassName = context.getPackageName() + ".R";
		if (Dorrevik.getInstance() != null && !TextUtils.isEmpty(Dorrevik.getInstance().rFilePath)) {
			rClassName = Dorrevik.getInstance().rFilePath;
		}

		try {
			// A missing class or any reflection error lands in the catch below, and the method
			// returns null.
			Class clazz = Class.forName(rClassName);
			Class[] innerClasses = clazz.getClasses();

			// Only a nested class named exactly styleable is read; all other R members are
			// skipped.
			for (Class innerClass : innerClasses) {
				String simpleName = innerClass.getSimpleName();
				if (simpleName.equals(STYLEABLE_TYPE)) {
					Field[] fields = innerClass.getFields();
					for (Field field : fields) {
						String name = field.getName();
						// Cache every styleable field while looking for the requested one
						resourceCache.put(name, field.get(null));
						if (name.equals(resourceName)) {
							result = field.get(null);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	public static int getIntegerValue(Context context, String resourceName) {
		// Unboxing throws NullPointerException when the name is not found, and the cast throws
		// ClassCastException when the field is an int[].
		return (Integer) getStyleableField(context, resourceName);
	}

	public static int[] getIntArray(Context context, String resourceName) {
		Object obj = getStyleableField(context, resourceName);
		if (obj == null) {
			return null;
		} else {
			// This cast throws ClassCastException if the name refers to a single int field rather
			// than an int[].
			return (int[]) obj;
		}
	}

	/**
	 * Bubble-sorts both arrays together by the int values, then maps each key
	 * to its index in the sorted order.
	 */
	public static HashMap<String, Integer> buildIndexMap(int[] intArray, String[] keyArray) {
		// Both arrays are reordered in place, and keyArray must be at least as long as intArray.
		// For example, ints {30, 10, 20} with keys {a, b, c} become {10, 20, 30} and {b, c, a},
		// giving b→0, c→1, a→2. Equal values keep their input order, because a swap happens only
		// on a strict greater-than.
		HashMap<String, Integer> result = new HashMap<String, Integer>();

		// Bubble sort - sort intArray and keyArray together
		for (int i = 0; i < intArray.length - 1; i++) {
			for (int j = 0; j < intArray.length - 1 - i; j++) {
				if (intArray[j] > intArray[j + 1]) {
					int tempInt = intArray[j];
					intArray[j] = intArray[j + 1];
					intArray[j + 1] = tempInt;

					String tempKey = keyArray[j];
					keyArray[j] = keyArray[j + 1];
					keyArray[j + 1] = tempKey;
				}
			}
		}

		// If a key appears twice, its later index overwrites the earlier one. An empty intArray
		// skips both loops and yields an empty map.
		for (int i = 0; i < intArray.length; i++) {
			result.put(keyArray[i], i);
		}
		return result;
	}
}
