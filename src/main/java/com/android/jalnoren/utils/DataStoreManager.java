/*
 * Converts a list of maps to Base64 text using Java object serialization, and back again, so the
 * list can be stored as a string; String2List reverses List2String. Every key and value must be
 * Serializable, otherwise writeObject throws NotSerializableException.
 */
package com.android.jalnoren.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.List;
import java.util.Map;

public class DataStoreManager {

    public static String List2String(List<Map<String, Object>> mList) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(mList);
        // Base64.DEFAULT inserts line breaks into long output; decoding with DEFAULT in
        // String2List accepts them.
        String mListString = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
        objectOutputStream.close();
        return mListString;
    }

    public static List<Map<String, Object>> String2List(String mListString) throws StreamCorruptedException, IOException, ClassNotFoundException {
        byte[] mobileBytes = Base64.decode(mListString.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(mobileBytes);
        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
        // If the stored object is not a List, this cast throws ClassCastException; the element
        // types are not checked until the elements are used.
        List<Map<String, Object>> mList = (List<Map<String, Object>>) objectInputStream.readObject();
        objectInputStream.close();
        return mList;
    }
}
