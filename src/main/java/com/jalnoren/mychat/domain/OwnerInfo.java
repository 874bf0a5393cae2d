/*
 * Holds one user's data as a plain mutable bean: each private field has a getter and setter that
 * store and return the value unchanged. Setters do no checks, so null and any text are accepted.
 * Amount-like values such as the money_, onion_, charge, ...Max and profit fields are Strings,
 * kept exactly as given with no parsing or rounding. Counts and flags such as invite_times, level,
 * followersCount and isAutoInvest are ints that read 0 until set. An instance is filled either
 * through the username constructor or through the empty one plus setters, and toString renders a
 * fixed subset of the fields on one line.
 */
package com.jalnoren.mychat.domain;

public class OwnerInfo {
    /**
     * Filled only by setUserId: neither constructor sets it and toString leaves it out, so the
     * printed line never shows it.
     */
    private String userid;
    private String easemobId;

    /**
     * Sets only username; every other String stays null and every int stays 0 until its setter is
     * called.
     */
    public OwnerInfo(String username){
        this.username = username;
    }

    /**
     * Leaves every field at its default. toString prints null for any printed String field left
     * unset.
     */
    public OwnerInfo() {

    }

    /**
     * Only some fields are printed: userid, signature, money_average, charge, ncfcMax, chargeMax,
     * dailyMax, acmOnion, acmProfit, bank_id, the addr_ fields, level and the day profit fields
     * never appear. Example: new OwnerInfo("u1").toString() begins "OwnerInfo -->  username:u1
     * nickname:null" and shows isAutoInvest:0.
     */
    @Override
    public String toString() {
        // Concatenates each printed String field directly, so an unset one prints null. The
        // int fields go through String.valueOf and print 0 when unset.
        return "OwnerInfo -->  username:"+username+" nickname:"+nickname
                +" gender:"+gender+" bigAvatar:"+bigAvatar+" thumbAvatar:"+thumbAvatar
                +" trueName:"+trueName+" idCard:"+idCard+" isAutoInvest:"+String.valueOf(isAutoInvest)
                +" reciveNotify:"+String.valueOf(reciveNotify)+" followersCount:"+String.valueOf(followersCount)
                +" followersCapital:"+followersCapital+" title:"+title+" easemobId:"+easemobId
                +" money_yesterday:"+money_yesterday+" money_total:"+money_total+" money_invest:"+money_invest
                +" money_account:"+money_account+" onion_yesterday:"+onion_yesterday+" onion_total:"+onion_total
                +" bank_name:"+bank_name+" card_num:"+card_num
                +" invite_times:"+String.valueOf(invite_times);
    }

    /**
     * Accessor names differ from field names: underscores are dropped and words capitalised, so
     * getUserName reads username and getMoneyYesterday reads money_yesterday. The address
     * accessors keep the field spelling, as in getAddr_id.
     */
    public String getUserName() {
        return username;
    }

    public void setUserName(String username) {
        this.username=username;
    }

    public String getUserId() {
        return userid;
    }

    public void setUserId(String userid) {
        this.userid=userid;
    }


    public String getNickName() {
        return nickname;
    }

    public void setNickName(String nickname) {
        this.nickname=nickname;
    }


    /**
     * Returns the stored text as it was set; any numeric format or rounding is whatever the setter
     * received, and an unset value is null, not "0".
     */
    public String getMoneyYesterday() {
        return money_yesterday;
    }

    public void setMoneyYesterday(String money_yesterday) {
        this.money_yesterday=money_yesterday;
    }


    public String getMoneyTotal() {
        return money_total;
    }

    public void setMoneyTotal(String money_total) {
        this.money_total=money_total;
    }


    public String getMoneyInvest() {
        return money_invest;
    }

    public void setMoneyInvest(String money_invest) {
        this.money_invest=money_invest;
    }


    public String getMoneyAccount() {
        return money_account;
    }

    public void setMoneyAccount(String money_account) {
        this.money_account=money_account;
    }

    public String getMoneyAverage() {
        return  money_average;
    }

    public void setMoneyAverage(String money_average) {
        this.money_average = money_average;
    }

    public String getCharge() {
        return  charge;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }

    public String getNcfcMax() {
        return  ncfcMax;
    }

    public void setNcfcMax(String ncfcMax) {
        this.ncfcMax = ncfcMax;
    }

    public String getChargeMax() {
        return  chargeMax;
    }

    public void setChargeMax(String chargeMax) {
        this.chargeMax = chargeMax;
    }


    public String getDailyMax() {
        return  dailyMax;
    }

    public void setDailyMax(String dailyMax) {
        this.dailyMax = dailyMax;
    }

    public String getAcmOnion() {
        return  acmOnion;
    }

    public void setAcmOnion(String acmOnion) {
        this.acmOnion = acmOnion;
    }

    public String getAcmProfit() {
        return  acmProfit;
    }

    public void setAcmProfit(String acmProfit) {
        this.acmProfit = acmProfit;
    }

    public String getOnionYesterday() {
        return  onion_yesterday;
    }

    public void setOnionYesterday(String onion_yesterday) {
        this.onion_yesterday = onion_yesterday;
    }

    public String getOnionTotal() {
        return  onion_total;
    }

    public void setOnionTotal(String onion_total) {
        this.onion_total = onion_total;
    }

    /**
     * An int, so a never-set invite count reads 0 instead of null like the String fields around
     * it.
     */
    public int getInviteTimes() {
        return  invite_times;
    }

    public void setInviteTimes(int invite_times) {
        this.invite_times = invite_times;
    }

    public String getBankName() {
        return  bank_name;
    }

    /**
     * The parameter bankname is stored in bank_name, the field that getBankName and toString read.
     */
    public void setBankName(String bankname) {
        this.bank_name = bankname;
    }

    public String getBankId() {
        return  bank_id;
    }

    public void setBankId(String bankId) {
        this.bank_id = bankId;
    }

    public String getCardNum() {
        return  card_num;
    }

    public void setCardNum(String cardnum) {
        this.card_num = cardnum;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBigAvatar() {
        return bigAvatar;
    }

    public void setBigAvatar(String bigAvatar) {
        this.bigAvatar = bigAvatar;
    }

    public String getThumbAvatar() {
        return thumbAvatar;
    }

    public void setThumbAvatar(String thumbAvatar) {
        this.thumbAvatar = thumbAvatar;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    /**
     * Held as an int rather than a boolean; the value comes back exactly as set, 0 when never set,
     * and nothing here limits it to particular values.
     */
    public int getIsAutoInvest() {
        return isAutoInvest;
    }

    public void setIsAutoInvest(int isAutoinvest) {
        this.isAutoInvest = isAutoinvest;
    }

    public int getReciveNotify() {
        return reciveNotify;
    }

    public void setReciveNotify(int reciveNotify) {
        this.reciveNotify = reciveNotify;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public String getFollowersCapital() {
        return followersCapital;
    }

    public void setFollowersCapital(String followersCapital) {
        this.followersCapital = followersCapital;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEasemobId() {
        return easemobId;
    }

    public void setEasemobId(String easemobId) {
        this.easemobId = easemobId;
    }


    public String getAddr_id() {
        return addr_id;
    }

    public void setAddr_id(String addr_id) {
        this.addr_id = addr_id;
    }

    public String getAddr_name() {
        return addr_name;
    }

    public void setAddr_name(String addr_name) {
        this.addr_name = addr_name;
    }

    public String getAddr_phone() {
        return addr_phone;
    }

    public void setAddr_phone(String addr_phone) {
        this.addr_phone = addr_phone;
    }

    public String getAddr_detail() {
        return addr_detail;
    }

    public void setAddr_detail(String addr_detail) {
        this.addr_detail = addr_detail;
    }

    /**
     * Same int pattern as the other flags: 0 until setAddr_default is called, with no range check.
     */
    public int getAddr_default() {
        return addr_default;
    }

    public void setAddr_default(int addr_default) {
        this.addr_default = addr_default;
    }

    public int getLevel() { return  level; }

    public void setLevel(int level) { this.level = level; }


    /**
     * Profit and its rate are Strings, so a value like "1.25" is stored and returned as that exact
     * text.
     */
    public String getDayAllProfit() { return  day_allprofit; }

    public void setDayAllProfit(String day_allprofit) { this.day_allprofit = day_allprofit; }

    public String getDayAllProfitRate() { return  day_allprofit_rate; }

    public void setDayAllProfitRate(String day_allprofit_rate) { this.day_allprofit_rate = day_allprofit_rate; }

    /**
     * An int with no range check; 0 until setIsDayProfitDone runs.
     */
    public int getIsDayProfitDone() { return  is_day_profit_done; }

    public void setIsDayProfitDone(int is_day_profit_done) { this.is_day_profit_done = is_day_profit_done; }

    /**
     * Fields sit below the accessors; together with userid and easemobId at the top they are the
     * class's whole state, all private and reachable only through the accessors.
     */
    private String username;
    private String nickname;
    private String money_yesterday;
    private String money_total;
    private String money_invest;
    private String money_account;
    private String money_average;
    private String charge;
    private String ncfcMax;
    private String chargeMax;
    private String dailyMax;
    private String acmOnion;
    private String acmProfit;
    private String onion_yesterday;
    private String onion_total;
    private int invite_times;
    private String bank_name;
    private String bank_id;
    private String card_num;

    //add for address
    private String addr_id;
    private String addr_name;
    private String addr_phone;
    private String addr_detail;
    /**
     * addr_default and level are ints, so they read 0 when unset while the address Strings above
     * read null.
     */
    private int addr_default;
    private int level;

    //add the day all profit
    private String day_allprofit;
    private String day_allprofit_rate;
    private int is_day_profit_done;

    //add people info
    private String gender;
    private String bigAvatar;
    private String thumbAvatar;
    private String signature;
    private String trueName;
    private String idCard;
    private int isAutoInvest;
    private int reciveNotify;
    private int followersCount;
    private String followersCapital;
    private String title;
}
