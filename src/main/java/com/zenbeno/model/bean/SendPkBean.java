/*
 * Holds data for a sent pk: ids, creator fields, two time strings, words, counts, status and
 * level, all as strings. The only setter is for words.
 */
package com.zenbeno.model.bean;

public class SendPkBean {
    private String id;
    private String creator;
    private String creatorNn;
    private String creatorSa;
    private String ctime;
    private String etime;
    private String words;
    private String number;
    private String lnumber;
    private String status;
    private String level;

    public String getId() {
        return id;
    }

    public String getCreator() {
        return creator;
    }

    public String getCreatorNn() {
        return creatorNn;
    }

    public String getCreatorSa() {
        return creatorSa;
    }

    public String getCtime() {
        return ctime;
    }

    public String getEtime() {
        return etime;
    }

    public String getWords() {
        return words;
    }

    public String getNumber() {
        return number;
    }

    public String getLnumber() {
        return lnumber;
    }

    public String getStatus() {
        return status;
    }

    public String getLevel() {
        return level;
    }

    /**
     * The only setter in the class, so words is the only value a caller can change after creation.
     */
    public void setWords(String words) {
        this.words = words;
    }
}
