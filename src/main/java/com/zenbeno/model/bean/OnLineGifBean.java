/*
 * Catalog of online emoticons: a max version string and a list of packets. Each packet has a name,
 * a picture URL and a list of GIF items that carry gif, png and name strings. The nested types
 * have setters so packets can be assembled in code, and every level is Serializable so the whole
 * tree can be saved at once.
 */
package com.zenbeno.model.bean;

import java.io.Serializable;
import java.util.List;

public class OnLineGifBean implements Serializable {

    private String maxVersion;
    /**
     * Java serialization needs the list objects themselves to be serializable, such as ArrayList;
     * the List type alone does not ensure it.
     */
    private List<EmoticonPacket> emoticonPackets;

    public List<EmoticonPacket> getEmoticonPackets() {
        return emoticonPackets;
    }

    public String getMaxVersion() {
        return maxVersion;
    }

    public static class EmoticonPacket implements Serializable {

        private String packetName;
        private String packetPicUrl;
        private List<GifItem> emoticonList;

        public List<GifItem> getEmoticonList() {
            return emoticonList;
        }

        public String getPacketName() {
            return packetName;
        }

        public String getPacketPicUrl() {
            return packetPicUrl;
        }

        public void setPacketName(String packetName) {
            this.packetName = packetName;
        }

        public void setPacketPicUrl(String packetPicUrl) {
            this.packetPicUrl = packetPicUrl;
        }

        public void setEmoticonList(List<GifItem> emoticonList) {
            this.emoticonList = emoticonList;
        }
    }

    public static class GifItem implements Serializable {

        private String gifUrl;
        private String pngUrl;
        private String name;

        public String getGifUrl() {
            return gifUrl;
        }

        public String getPngUrl() {
            return pngUrl;
        }

        public String getName() {
            return name;
        }


        public void setGifUrl(String gifUrl) {
            this.gifUrl = gifUrl;
        }

        public void setPngUrl(String pngUrl) {
            this.pngUrl = pngUrl;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
