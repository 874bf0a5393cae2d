/*
 * Stores Serializable objects by key in the private preferences file sp_object, as Base64 text of
 * their Java serialization, and reads them back. Both directions swallow every exception: a failed
 * write leaves the old value, and a failed read returns null. clear empties the whole file.
 */
package com.zenbeno.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * SharedPreferences里保存序列化的对象(Base64字符串), 退出登录时整个清空
 */
public class SpUtil {

    private static final String SP_NAME = "sp_object";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * obj须实现Serializable, 写不出时不保存
     */
    public static void saveObject(Context context, String key, Object obj) {
        ObjectOutputStream oos = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            // An object that isn't Serializable throws NotSerializableException here, which the
            // catch swallows.
            oos.writeObject(obj);
            // Flushes the object stream's buffer into bos before its bytes are taken.
            oos.flush();
            String str = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
            getSp(context).edit().putString(key, str).commit();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtil.close(oos);
        }
    }

    /**
     * 没有保存过或读不出(如类已改变)时返回null
     */
    public static Object readObject(Context context, String key) {
        // The null default marks a key never saved.
        String str = getSp(context).getString(key, null);
        if (str == null) {
            return null;
        }
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
            // Callers must cast the result to the type they saved.
            return ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            CloseUtil.close(ois);
        }
    }

    public static void clear(Context context) {
        getSp(context).edit().clear().commit();
    }

}
