/*
 * Saves and loads single objects with Java serialization, one file per key in the app's private
 * files directory. The default key is the object's fully qualified class name. Saving overwrites
 * the file. Reading by class alone falls back to a new instance, while reading by key returns
 * null. All I/O errors are logged, not thrown.
 */
package com.lanrevik.sp.utils;

import com.lanrevik.sp.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import me.logg.Logg;

/**
 * 对象序列化到应用私有文件，按类名或 key 存取
 */
public class ObjectStreamUtils {

    /**
     * Depends on App.context being set before any read, save or delete.
     */
    private static File getFile(String key) {
        return new File(App.context.getFilesDir(), key);
    }

    // 没有保存过时返回一个新对象
    public static <T> T readObject(Class<T> c) {
        // The class name is the file name; for example, User.class reads the file
        // com.lanrevik.sp.ui.login.entity.User.
        T t = readObject(c, c.getName());
        if (t == null) {
            try {
                // Needs an accessible no-argument constructor. Otherwise the error is logged and
                // null is returned.
                t = c.newInstance();
            } catch (Exception e) {
                Logg.e(e);
            }
        }
        return t;
    }

    // 没有保存过时返回 null
    public static <T> T readObject(Class<T> c, String key) {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // A file holding another type fails the cast. The ClassCastException is caught, and
            // the caller gets null.
            return c.cast(in.readObject());
        } catch (Exception e) {
            Logg.e(e);
            return null;
        }
    }

    public static void saveObject(Object o) {
        // Uses the runtime class name, so an instance of a subclass is stored under the subclass
        // name, not the declared type.
        saveObject(o, o.getClass().getName());
    }

    public static void saveObject(Object o, String key) {
        // FileOutputStream truncates any existing file, so the new object replaces the old one.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile(key)))) {
            out.writeObject(o);
        } catch (Exception e) {
            Logg.e(e);
        }
    }

    public static void deleteObject(Class<?> c) {
        // Removes only the class-name key; the boolean result of delete is ignored.
        getFile(c.getName()).delete();
    }
}
