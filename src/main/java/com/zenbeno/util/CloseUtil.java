/*
 * Closes a stream, ignoring null and printing rather than throwing an IOException, so finally
 * blocks can call it unguarded.
 */
package com.zenbeno.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * 关闭流, null和关闭时的异常都忽略
 */
public class CloseUtil {

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
