/*
 * Holds one video file's name, full path, size, ID and duration in public, directly assigned
 * fields.
 */
package com.jalnoren.mychat.domain;

public class VideoEntity {
    /**
     * 文件名（包括扩展名）
     */
    public String title;
    /**
     * 文件全路径名
     */

    public String filePath;
    /**
     * 文件大小
     */
    public int size;
    /**
     * ID
     */
    public int ID;

    /**
     * 时长
     */
    public int duration;

}
