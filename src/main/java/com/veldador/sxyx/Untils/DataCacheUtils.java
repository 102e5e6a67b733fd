/*
 * Persists lists with Java serialization, one file per key under files/listcache, and reads them
 * back as fresh ArrayLists. Both calls print and swallow any exception, so a load that fails
 * returns the same empty list as a missing key.
 */
package com.veldador.sxyx.Untils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists of Serializable items kept in the app's files, one file per key.
 */
public class DataCacheUtils {

    private static File file(Context context, String key) {
        File dir = new File(context.getFilesDir(), "listcache");
        // Runs on every access so that the first save finds the directory. The result is ignored
        // because the directory usually exists already.
        dir.mkdirs();
        return new File(dir, key);
    }

    /**
     * The list stored under key, or an empty list when there is none.
     */
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> loadListCache(Context context, String key) {
        File f = file(context, key);
        if (f.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
                // The cast is unchecked, so a stored list of another element type only fails when
                // the caller reads its items.
                return new ArrayList<>((List<T>) in.readObject());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>();
    }

    public static void saveListCache(Context context, List<?> list, String key) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(context, key)))) {
            // The copy means the file always holds an ArrayList whatever List was passed. Every
            // element must be Serializable or writeObject throws.
            out.writeObject(new ArrayList<>(list));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
