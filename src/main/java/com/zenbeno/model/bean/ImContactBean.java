/*
 * Extends the chat library's contact with this app's profile fields. It can be built from two
 * kinds of owner record, from a bare user id, or from a library username. Identity is the userId
 * alone: equals and hashCode use it, so it must be set before a bean enters a hash set or map.
 * getName picks the display name, setUserHearder derives a one-letter index header from that name,
 * and compareTo sorts by relation and then by investor flag. A stamp set through setStamp lets
 * isExpire treat the cached profile as stale after six hours.
 */
package com.zenbeno.model.bean;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.easemob.chat.EMContact;
import com.easemob.util.HanziToPinyin;
import com.google.gson.annotations.SerializedName;

@SuppressLint("DefaultLocale")
public class ImContactBean extends EMContact implements Comparable<ImContactBean> {

    private String easemobId;
    @SerializedName("sign")
    private String signature;
    @SerializedName("fc")
    private String followersCount;
    @SerializedName("rela")
    private String relation;
    private String header;
    @SerializedName("nfc")
    private String firstChar;

    private int unreadMsgCount;
    private String title;
    /**
     * Stays -1 until a value is copied in; mobile starts as empty text rather than null.
     */
    private int sex = -1;
    private String mobile = "";

    @SerializedName("uId")
    private String userId;
    @SerializedName("un")
    private String trueName;
    @SerializedName("nn")
    private String nickName;
    @SerializedName("thumb")
    private String avatar;
    @SerializedName("invest")
    private int isInvest;

    public int getIsInvest() {
        return isInvest;
    }

    public void setIsInvest(int isInvest) {
        this.isInvest = isInvest;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setStamp() {
        stamp = System.currentTimeMillis();
    }

    private long stamp; //记录时间戳
    /**
     * 1000*60*60*6 = 21,600,000 ms, which is six hours, computed in int without overflow.
     */
    private static final long EXPIRE_TIME = 1000 * 60 * 60 * 6;

    public ImContactBean() {
    }

    public long getStamp() {
        return stamp;
    }

    public void setStamp(long stamp) {
        this.stamp = stamp;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Only userId is set, which is enough for equals and hashCode, for example to look up a full
     * contact in a collection.
     */
    public static ImContactBean createWithUserId(String userId) {
        ImContactBean account = new ImContactBean();
        account.setUserId(userId);
        return account;
    }

    public boolean isExpire() {
        long cur = System.currentTimeMillis();
        // Math.abs means a stamp in the future also expires; a stamp left at 0 is always more than
        // six hours old.
        if (Math.abs(cur - stamp) > EXPIRE_TIME)
            return true;
        else
            return false;
    }

    /**
     * Sets only the inherited username, which toString falls back to when nick is null.
     */
    public ImContactBean(String username) {
        this.username = username;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public ImContactBean(OwnerBean bean) {
        userId = bean.getUserId();
        nickName = bean.getNickname();
        trueName = bean.getTrueName();
        // Copies the nickname into the inherited nick so that toString shows it.
        nick = nickName;
        avatar = bean.getThumbAvatar();
        title = bean.getTitle();
        sex = bean.getGender();
        // The follower count becomes a String to match the field.
        followersCount = String.valueOf(bean.getFollowersCount());
        mobile = bean.getUsername();
    }

    public void setEasemobId(String easemobId) {
        this.easemobId = easemobId;
    }

    public String getEasemobId() {
        return easemobId;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(String followersCount) {
        this.followersCount = followersCount;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public ImContactBean(OwnerDataBean bean) {
        userId = bean.getUserId();
        nickName = bean.getNickname();
        trueName = bean.getName();
        nick = nickName;
        avatar = bean.getThumbAvatar();
        title = bean.getTitle();
        sex = bean.getSex();
        // Here the follower count field is filled from the league count.
        followersCount = String.valueOf(bean.getLeagueCount());
        mobile = bean.getMobile();
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getFirstChar() {
        return firstChar;
    }

    public void setFirstChar(String firstChar) {
        this.firstChar = firstChar;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Returns nickName, else trueName, else the fixed "佚名". The result is never empty, which
     * setUserHearder relies on when it reads charAt(0).
     */
    public String getName() {
        if (!TextUtils.isEmpty(nickName))
            return nickName;
        else if (!TextUtils.isEmpty(trueName))
            return trueName;
        else
            return "佚名";
    }

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public void setUnreadMsgCount(int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing userId only, so userId must be non-null when this runs.
        return userId.hashCode();
    }

    public void setUserHearder(String username) {
        String headerName = getName();
        // A null username leaves the header unchanged; the special entry "item_new_friends" gets
        // an empty header.
        if (username != null) {
            if (username.equals("item_new_friends")) {
                setHeader("");
            } else if (Character.isDigit(headerName.charAt(0))) {
                setHeader("#");
            } else {
                // Takes the pinyin token of the first character, keeps its first letter and
                // upper-cases it.
                setHeader(HanziToPinyin.getInstance()
                        .get(headerName.substring(0, 1)).get(0).target.substring(0, 1)
                        .toUpperCase());
                char header = getHeader().toLowerCase().charAt(0);
                // Anything outside a to z after lower-casing, such as a symbol, falls back to "#",
                // so this branch yields only A to Z or "#".
                if (header < 'a' || header > 'z') {
                    setHeader("#");
                }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof ImContactBean)) {
            return false;
        }
        // Equality depends only on userId, so two beans with different names but the same id are
        // equal.
        return this.userId.equals(((ImContactBean) o).getUserId());
    }

    @Override
    public String toString() {
        // nick and username are both inherited from the library contact.
        return nick == null ? username : nick;
    }

    /**
     * Orders by ascending numeric relation, then puts investors (higher isInvest) first. A null
     * relation sorts after any non-null relation, and two null relations compare as equal. A
     * non-numeric relation throws NumberFormatException.
     */
    @Override
    public int compareTo(ImContactBean another) {
        if (this.getRelation() == null || another.getRelation()  == null)
            return this.getRelation() == another.getRelation() ? 0 : (this.getRelation() == null ? 1 : -1);
        int rela1 = Integer.parseInt(this.getRelation());
        int rela2 = Integer.parseInt(another.getRelation());
        if (rela1 < rela2)
            return -1;
        else if (rela1 == rela2) {
            // Example: both relations are "1" and the investor flags are 1 and 0, so the result is
            // -1 and the investor sorts first.
            int invest1 = this.getIsInvest();
            int invest2 = another.getIsInvest();
            if (invest1 > invest2)
                return -1;
            else if (invest1 < invest2)
                return 1;
            else
                return 0;
        } else
            return 1;
    }
}
