/*
 * Looks up string resources by name at runtime in the package of the Context given to init, rather
 * than through generated ids. init must run before getString, and destroy clears the stored state
 * again.
 */
package cn.telvebex.gamebilling;

import android.content.Context;
import android.content.res.Resources;

public class ResourcesUtil {

	public static final class Type {

		public static final String ANIM = "anim";
		public static final String ARRAY = "array";
		public static final String COLOR = "color";
		public static final String DIMEN = "dimen";
		public static final String DRAWABLE = "drawable";
		public static final String ID = "id";
		public static final String LAYOUT = "layout";
		public static final String MENU = "menu";
		public static final String PLURALS = "plurals";
		public static final String STRING = "string";
		public static final String STYLE = "style";

	}

	private static Resources resources;
	private static String defaultPackage;

	private static int getStringId(String name) {
		if (resources == null)
			return 0;
		return resources.getIdentifier(name, Type.STRING, defaultPackage);
	}

	/**
	 * Three outcomes: before init or after destroy it returns the name wrapped in "!!", e.g.
	 * "title" gives "!!title!!"; an unknown name gives ""; otherwise it returns the resource text.
	 */
	public static String getString(String name) {
		if (resources == null)
			return "!!" + name + "!!";
		int id = getStringId(name);
		if (id == 0)
			return "";
		return resources.getString(id);
	}

	static void destroy() {
		resources = null;
		defaultPackage = null;
	}

	public static void init(Context c) {
		resources = c.getResources();
		defaultPackage = c.getPackageName();
	}

}
