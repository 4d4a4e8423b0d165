/*
 * Stores and reads typed values in a single SharedPreferences file, sp_config.cfg, through static
 * methods that share the cached prefs field. The first call opens the file from MyApplication.app
 * or from the Context passed in, and later calls reuse it, so a Context argument matters only
 * while prefs is still null. Every write goes through edit() and commit(), which saves on the
 * calling thread before returning. Objects are stored as Base64 text of their Java serialization
 * and are read back the same way.
 */
package io.orange.exchange.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import io.orange.exchange.app.MyApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 单个功能组件数据保存在同一个配置文件中
 */
public class SharedPrefUtils {


    /**
     * 默认的配置文件，键值对存储
     */
    private static String configFileName = "sp_config.cfg";

    /**
     * Opened lazily by whichever method runs first and never reset afterwards.
     */
    private static SharedPreferences prefs = null;

// 以下方法映射 SharedPreferences 常用操作


    // The names most callers use for putString2 / putInt3 / putBoolean2.
    public static void putString(String key, String value) { putString2(key, value); }

    public static void putInt(String key, int value) { putInt3(key, value); }

    public static void putBoolean(String key, boolean value) { putBoolean2(key, value); }

    /**
     * 存储 int
     */
    public static void putInt3(String key, int value) {
        if (prefs == null) {
            prefs = MyApplication.app.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
        }
        // commit returns whether the write reached disk; that result is ignored here and in every
        // other writer.
        prefs.edit().putInt(key, value).commit();

    }

    /**
     * 存储 int
     */
    public static void putInt2(Context context, String key, int value) {
        // context is used only when prefs has not been opened yet; otherwise the already cached
        // file is written.
        if (prefs == null) {
            prefs = context.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
        }
        prefs.edit().putInt(key, value).commit();

    }

    /**
     * 获取存储的 int
     *
     * @return -1 默认
     */
    public static int getInt(String key) {
        if (prefs == null)
            prefs = MyApplication.app.getSharedPreferences(configFileName, Context.MODE_PRIVATE);

        // A missing key and a stored -1 both return -1, so callers cannot tell them apart.
        return prefs.getInt(key, -1);
    }


    /**
     * 获取存储的 int
     *
     * @return -1 默认
     */
    public static int getInt(Context context, String key) {
        if (prefs == null)
            prefs = context.getSharedPreferences(configFileName, Context.MODE_PRIVATE);

        return prefs.getInt(key, -1);
    }


    /**
     * 获取存储的 int
     *
     * @return defValue 默认
     */
    public static int getInt(Context context, String key, int defValue) {
        if (prefs == null)
            prefs = context.getSharedPreferences(configFileName, Context.MODE_PRIVATE);

        return prefs.getInt(key, defValue);
    }

    /**
     * 存储 boolean
     */
    public static void putBoolean2(String key, boolean value) {
        if (prefs == null) {
            prefs = MyApplication.app.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
        }
        prefs.edit().putBoolean(key, value).commit();

    }


    /**
     * 存储 boolean
     */
    public static void putBoolean3(Context context, String key, boolean value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
        }
        prefs.edit().putBoolean(key, value).commit();

    }


    /**
     * 获取存储的 boolean
     *
     * @return false 默认
     */
    public static boolean getBoolean(String key) {
        if (prefs == null)
            prefs = MyApplication.app.getSharedPreferences(configFileName, Context.MODE_PRIVATE);

        // A missing key reads as false, the same as a stored false.
        return prefs.getBoolean(key, false);
    }


    /**
     * 获取存储的 boolean
     *
     * @return isTrue 默认
     */
    public static boolean getBoolean(String key, boolean isTrue) {
        if (prefs == null)
            prefs = MyApplication.app.getSharedPreferences(configFileName, Context.MODE_PRIVATE);

        return prefs.getBoolean(key, isTrue);
    }


    /**
     * 获取存储的 boolean
     *
     * @return false 默认
     */
    public static boolean getBoolean(Context context, String key) {
        if (prefs == null)
            prefs = context.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }


    /**
     * 获取存储的 boolean
     *
     * @return defValue 默认
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        if (prefs == null)
            prefs = context.getSharedPreferences(configFileName, Context.MODE_PRIVATE);

        return prefs.getBoolean(key, defValue);
    }

    /**
     * 存储 long
     */
    public static void putLong3(Context context, String key, long value) {

        if (prefs == null)
            prefs = context.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
        prefs.edit().putLong(key, value).commit();

    }

    /**
     * 存储 long
     */
    public static void putLong2(String key, long value) {
        if (prefs == null)
            prefs = MyApplication.app.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
        prefs.edit().putLong(key, value).commit();
    }


    /**
     * 获取存储的 long
     *
     * @return defValue 默认
     */
    public static long getLong(Context context, String key, long defValue) {
        if (prefs == null)
            prefs = context.getSharedPreferences(configFileName, Context.MODE_PRIVATE);

        return prefs.getLong(key, defValue);
    }

    /**
     * 获取存储的 long
     *
     * @return defValue 默认
     */
    public static long getLong(String key, long defValue) {
        if (prefs == null)
            prefs = MyApplication.app.getSharedPreferences(configFileName, Context.MODE_PRIVATE);

        return prefs.getLong(key, defValue);
    }

    /**
     * 获取存储的 long
     *
     * @return -1 默认
     */
    public static long getLong(String key) {
        if (prefs == null) {
            prefs = MyApplication.app.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
        }

        // As with getInt, -1 is also the missing-key result.
        return prefs.getLong(key, -1);
    }

    /**
     * 存储 float
     */
    public static void putFloat2(Context context, String key, float value) {

        // This method opens the file through MyApplication.app, so the context parameter goes
        // unused.
        if (prefs == null)
            prefs = MyApplication.app.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
        prefs.edit().putFloat(key, value).commit();

    }


    /**
     * 获取存储的 float
     *
     * @return -1 默认
     */
    public static float getFloat(String key) {
        if (prefs == null)
            prefs = MyApplication.app.getSharedPreferences(configFileName, Context.MODE_PRIVATE);

        // The int -1 widens to -1f, the same default as the Context overload.
        return prefs.getFloat(key, -1);
    }


    /**
     * 获取存储的 float
     *
     * @return -1 默认
     */
    public static float getFloat(Context context, String key) {
        if (prefs == null)
            prefs = context.getSharedPreferences(configFileName, Context.MODE_PRIVATE);

        return prefs.getFloat(key, -1f);
    }

    /**
     * 获取存储的 float
     *
     * @return defValue 默认
     */
    public static float getFloat(Context context, String key, float defValue) {
        if (prefs == null)
            prefs = context.getSharedPreferences(configFileName, Context.MODE_PRIVATE);

        return prefs.getFloat(key, defValue);
    }

    /**
     * 存储 String
     */
    public static synchronized void putString2(String key, String value) {
        // synchronized locks on the SharedPrefUtils class, which shuts out only putString3; the
        // other methods take no lock.
        if (prefs == null) {
            prefs = MyApplication.app.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
        }
        prefs.edit().putString(key, value).commit();
    }


    /**
     * 存储 String
     */
    public static synchronized void putString3(Context context, String key, String value) {
        if (prefs == null)
            prefs = context.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
        prefs.edit().putString(key, value).commit();

    }


    /**
     * 获取存储的 String
     *
     * @return "" 默认
     */
    public static String getString(String key) {
        if (prefs == null)
            prefs = MyApplication.app.getSharedPreferences(configFileName, Context.MODE_PRIVATE);

        // A missing key reads as an empty string rather than null; getString(key, null) gives null
        // instead.
        return prefs.getString(key, "");
    }

    /**
     * 获取存储的 String
     *
     * @return defValue 默认
     */
    public static String getString(String key, String defValue) {
        if (prefs == null)
            prefs = MyApplication.app.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }

    /**
     * 获取存储的 String
     *
     * @return "" 默认
     */
    public static String getString(Context context, String key) {
        if (prefs == null)
            prefs = context.getSharedPreferences(configFileName, Context.MODE_PRIVATE);

        return prefs.getString(key, "");
    }

    /**
     * 获取存储的 String
     *
     * @return defValue 默认
     */
    public static String getString(Context context, String key, String defValue) {
        if (prefs == null)
            prefs = context.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }


    public static void remove2(Context context, String key) {
        if (prefs == null)
            prefs = context.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
        // After removal, later getters fall back to their defaults for this key.
        prefs.edit().remove(key).commit();
    }


    /**
     * 存储 实现序列化接口 Object
     */
    public static void putObject(Context context, String key, Object obj) {
        // prefs is opened before the null check; a null obj returns without touching any stored
        // value.
        if (prefs == null)
            prefs = context.getSharedPreferences(configFileName, Context.MODE_PRIVATE);

        if (obj == null) {
            return;
        }
        // Only Serializable objects pass; anything else throws IllegalArgumentException before any
        // write.
        if (!(obj instanceof Serializable)) {
            throw new IllegalArgumentException("The object should implements Serializable!");
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            // The Base64 bytes are ASCII, so new String(bytes) keeps them intact under any default
            // charset, and putString3 saves them under the same key.
            byte[] bytes = Base64.encode(baos.toByteArray(), Base64.DEFAULT);
            putString3(context, key, new String(bytes));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * 获取存储的 实现序列化接口 Object
     *
     * @return 默认值为null
     */
    public static Object getObject(Context context, String key) {
        if (prefs == null)
            prefs = context.getSharedPreferences(configFileName, Context.MODE_PRIVATE);

        // With a null default, a missing key and an empty stored string both end up returning
        // null.
        String string = prefs.getString(key, null);
        if (TextUtils.isEmpty(string)) {
            return null;
        } else {
            // Base64.decode is outside the try, so text that is not valid Base64 throws
            // IllegalArgumentException to the caller.
            byte[] bytes = Base64.decode(string, Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            try {
                ObjectInputStream ois = new ObjectInputStream(bais);
                // The caller must cast the returned Object; class or stream errors are printed and
                // give null.
                return ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }


}
