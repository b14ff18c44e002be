package cn.zaldelor.lua;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;

import cn.zaldelor.engine.BitmapRef;

/**
 * Reads the game's files from the assets and keeps what has been loaded by name, so that a preload
 * and every later load of the same name share one object until it is removed.
 */
public class ResourceManager {
	private static final ResourceManager instance = new ResourceManager();
	/**
	 * Static and shared by every load. Hashtable refuses null keys and values, so get and put
	 * throw on null.
	 */
	private static final Hashtable<String, Object> cache = new Hashtable<String, Object>();
	private Context context;

	public static ResourceManager getInstance() {
		return instance;
	}

	public void init(Context context) {
		// The application context keeps the static instance from holding an activity alive.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public DataInputStream getResourceAsStream(String name) throws IOException {
		// init must have run first; otherwise context is null and this throws.
		return new DataInputStream(context.getAssets().open(name));
	}

	public AssetFileDescriptor getFd(String name) throws IOException {
		return context.getAssets().openFd(name);
	}

	/** The cached object of that name, or null. */
	public static Object get(String name) {
		return cache.get(name);
	}

	public static void put(String name, Object resource) {
		cache.put(name, resource);
	}

	public static BitmapRef getBitmapRef(String name) {
		BitmapRef ref = (BitmapRef) cache.get(name);
		if (ref == null) {
			DataInputStream in = null;
			try {
				in = instance.getResourceAsStream(name);
				ref = new BitmapRef(BitmapFactory.decodeStream(in));
				// Cached only after the file opened, so a missing file throws again on every call.
				cache.put(name, ref);
			} catch (IOException e) {
				throw new RuntimeException("missing resource " + name, e);
			} finally {
				try {
					if (in != null) in.close();
				} catch (IOException e) {
				}
			}
		}
		return ref;
	}

	/** Drops the resource cached under that name. */
	public static void remove(String name) {
		// Guarded because Hashtable.remove throws on a null key.
		if (name != null) cache.remove(name);
	}

	/** Drops a cached resource given by name or by the object itself. */
	public static void remove(Object resource) {
		if (resource instanceof String) {
			remove((String) resource);
			return;
		}
		for (Iterator<Map.Entry<String, Object>> it = cache.entrySet().iterator(); it.hasNext();) {
			// Compared by identity, and every name mapped to this object is dropped. The
			// iterator's remove avoids a ConcurrentModificationException.
			if (it.next().getValue() == resource) it.remove();
		}
	}
}
