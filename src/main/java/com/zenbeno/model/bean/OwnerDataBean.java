/*
 * Carries the user's account summary: profile fields, a bound card as CardInfo, balance and profit
 * figures, and lists of week and month profits, coupons, ExpMoneyItem entries and voucher tickets,
 * each element being one of the nested Serializable types. Most money values are strings, while
 * myInvestMoney, voucherMoney, huo2dingMoney, the redeem limits and nextRoi are doubles. Many
 * fields have getters but no setters, so their values arrive only through field-level filling such
 * as reflection-based parsing. Field initializers supply "0"-style defaults, and sex = -1, for
 * anything not filled. Apart from getDisplayName and VoucherTicket's ordering, every method just
 * reads or writes one field.
 */
package com.zenbeno.model.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * Nothing is checked on set: setters store whatever they receive, including null. List getters
 * hand back the stored list itself, so changes made through it alter this bean.
 */
public class OwnerDataBean implements Serializable {

    private int invest;
    private int leagueCount;
    private String bigAvatar;
    /**
     * Stays null when no card data was filled, so callers of getCardInfo must check for null
     * before reading card fields.
     */
    private CardInfo cardInfo;
    private String idCard;

    private int isAutoInvest;
    private String mobile;
    private String name;
    private String nickname;
    private String thumbAvatar;
    private List<WeekProfitBean> weekProfit;
    private String title;

    /**
     * These defaults come from the implicit no-argument constructor and remain until the field is
     * assigned. accProfitOnion starts as "0" rather than "0.0", so its unfilled text differs from
     * the other four.
     */
    private String accProfit = "0.0";
    private String accProfitHuoqi = "0.0";
    private String accProfitOnion = "0";
    private String accProfitExp = "0.0";
    private String accProfitSinaHuoji = "0.0";
    /**
     * These amounts, like withdrawFee, todayOnion and todayProfit below, have no default and stay
     * null until assigned. Code that parses them as numbers must handle null.
     */
    private String amountAll;
    private String amountBalance;
    private String amountQueue;
    private String amountHuoqi;
    private String amountRedeem;
    private String amountOnion;
    /**
     * amountWithdrawLock and redeemingMoney start at "0" and have getters only, so they read "0"
     * unless filling replaces them.
     */
    private String amountWithdrawLock = "0";
    private String redeemingMoney = "0";
    private String withdrawFee;
    private String todayOnion;
    private String todayProfit;
    private List<ExpMoneyItem> expMoney;
    private List<CouponItem> ticket;
    private int level;
    /**
     * Defaults to -1 so that an unfilled value is distinct from 0 and 1. There is no setter, so
     * only filling can change it.
     */
    private int sex = -1;
    private String userId;
    /**
     * myTotalProfit, the double amounts, monthProfit, voucherTicket and the redeem and nextRoi
     * fields below have no setters. The doubles default to 0.0 and nextRoiDays to 0.
     */
    private String myTotalProfit = "0";
    private double myInvestMoney;
    private double voucherMoney;
    private double huo2dingMoney;
    private List<MonthProfitItem> monthProfit;
    private List<VoucherTicket> voucherTicket;
    /**
     * Public and initialised to "0", so other code can assign it directly, unlike the private
     * fields around it.
     */
    public String acmOnion = "0";
    private double usefulRedeem;
    private double dayRedeem;
    private double onceRedeem;
    private double nextRoi;
    private int nextRoiDays;

    public int getNextRoiDays() {
        return nextRoiDays;
    }

    public double getNextRoi() {
        return nextRoi;
    }

    public double getDayRedeem() {
        return dayRedeem;
    }

    public double getOnceRedeem() {
        return onceRedeem;
    }

    public String getMyTotalProfit() {
        return myTotalProfit;
    }

    public double getMyInvestMoney() {
        return myInvestMoney;
    }

    public double getVoucherMoney() {
        return voucherMoney;
    }

    public double getHuo2dingMoney() {
        return huo2dingMoney;
    }

    public String getRedeemingMoney() {
        return redeemingMoney;
    }

    public String getAmountWithdrawLock() {
        return amountWithdrawLock;
    }

    public List<MonthProfitItem> getMonthProfit() {
        return monthProfit;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccProfit() {
        return accProfit;
    }

    public String getAccProfitHuoqi() {
        return accProfitHuoqi;
    }

    public String getAccProfitOnion() {
        return accProfitOnion;
    }

    public String getAccProfitExp() {
        return accProfitExp;
    }

    public String getAccProfitSinaHuoji() {
        return accProfitSinaHuoji;
    }

    public String getAmountAll() {
        return amountAll;
    }

    public String getAmountBalance() {
        return amountBalance;
    }

    public String getAmountQueue() {
        return amountQueue;
    }

    public String getAmountHuoqi() {
        return amountHuoqi;
    }

    public String getAmountRedeem() {
        return amountRedeem;
    }

    public String getAmountOnion() {
        return amountOnion;
    }

    public String getWithdrawFee() {
        return withdrawFee;
    }

    public String getTodayOnion() {
        return todayOnion;
    }

    public String getTodayProfit() {
        return todayProfit;
    }

    public List<WeekProfitBean> getWeekProfit() {
        return weekProfit;
    }

    public List<ExpMoneyItem> getExpMoney() {
        return expMoney;
    }

    public List<CouponItem> getTicket() {
        return ticket;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public List<VoucherTicket> getVoucherTicket() {
        return voucherTicket;
    }

    public int getInvest() {
        return invest;
    }

    public String getBigAvatar() {
        return bigAvatar;
    }

    public String getThumbAvatar() {
        return thumbAvatar;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public int getLeagueCount() {
        return leagueCount;
    }

    public String getIdCard() {
        return idCard;
    }

    public int getIsAutoInvest() {
        return isAutoInvest;
    }

    public CardInfo getCardInfo() {
        return cardInfo;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setAccProfit(String accProfit) {
        this.accProfit = accProfit;
    }

    public void setAccProfitHuoqi(String accProfitHuoqi) {
        this.accProfitHuoqi = accProfitHuoqi;
    }

    public void setAccProfitOnion(String accProfitOnion) {
        this.accProfitOnion = accProfitOnion;
    }

    public void setAccProfitExp(String accProfitExp) {
        this.accProfitExp = accProfitExp;
    }

    public void setAccProfitSinaHuoji(String accProfitSinaHuoji) {
        this.accProfitSinaHuoji = accProfitSinaHuoji;
    }

    public void setAmountAll(String amountAll) {
        this.amountAll = amountAll;
    }

    public void setAmountBalance(String amountBalance) {
        this.amountBalance = amountBalance;
    }

    public void setAmountQueue(String amountQueue) {
        this.amountQueue = amountQueue;
    }

    public void setAmountHuoqi(String amountHuoqi) {
        this.amountHuoqi = amountHuoqi;
    }

    public void setAmountRedeem(String amountRedeem) {
        this.amountRedeem = amountRedeem;
    }

    public void setAmountOnion(String amountOnion) {
        this.amountOnion = amountOnion;
    }

    public void setWithdrawFee(String withdrawFee) {
        this.withdrawFee = withdrawFee;
    }

    public void setTodayOnion(String todayOnion) {
        this.todayOnion = todayOnion;
    }

    public void setTodayProfit(String todayProfit) {
        this.todayProfit = todayProfit;
    }

    public void setWeekProfit(List<WeekProfitBean> weekProfit) {
        this.weekProfit = weekProfit;
    }

    public void setExpMoney(List<ExpMoneyItem> expMoney) {
        this.expMoney = expMoney;
    }

    public void setTicket(List<CouponItem> ticket) {
        this.ticket = ticket;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setBigAvatar(String bigAvatar) {
        this.bigAvatar = bigAvatar;
    }

    public void setThumbAvatar(String thumbAvatar) {
        this.thumbAvatar = thumbAvatar;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLeagueCount(int leagueCount) {
        this.leagueCount = leagueCount;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setIsAutoInvest(int isAutoInvest) {
        this.isAutoInvest = isAutoInvest;
    }

    public void setCardInfo(CardInfo cardInfo) {
        this.cardInfo = cardInfo;
    }

    public String getAcmOnion() {
        return acmOnion;
    }

    public int getSex() {
        return sex;
    }

    public String getDisplayName() {
        // Returns nickname, then name, then the fixed fallback "佚名". TextUtils.isEmpty treats null
        // and "" alike but counts a single space as present, so a nickname of " " is returned
        // unchanged. Example: nickname null and name "abc" yield "abc".
        return !TextUtils.isEmpty(nickname) ? nickname : !TextUtils.isEmpty(name) ? name : "佚名";
    }

    public double getUsefulRedeem() {
        return usefulRedeem;
    }

    /**
     * One coupon entry. status and number are read through getters only and stay 0 if not filled.
     */
    public static class CouponItem implements Serializable {
        private int status;
        private int number;

        public int getStatus() {
            return status;
        }

        public int getNumber() {
            return number;
        }
    }

    /**
     * One ExpMoneyItem entry: an int status and a double amount, getters only, both zero if not
     * filled.
     */
    public static class ExpMoneyItem implements Serializable {
        private int status;
        private double amount;

        public int getStatus() {
            return status;
        }

        public double getAmount() {
            return amount;
        }
    }

    /**
     * Bound-card details, all held as strings. Unlike the other nested types, it has setters as
     * well as getters, so it can be built and filled by hand.
     */
    public static class CardInfo implements Serializable {

        private String bankId;
        private String bankName;
        private String cardAttr;
        private String cardBankId;
        private String cardSinaId;
        private String cardType;
        private String createTime;
        private String safeCard;
        private String userName;
        private String verifyMode;

        public String getBankId() {
            return bankId;
        }

        public String getBankName() {
            return bankName;
        }

        public String getCardAttr() {
            return cardAttr;
        }

        public String getCardBankId() {
            return cardBankId;
        }

        public String getCardSinaId() {
            return cardSinaId;
        }

        public String getCardType() {
            return cardType;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getSafeCard() {
            return safeCard;
        }

        public String getUserName() {
            return userName;
        }

        public String getVerifyMode() {
            return verifyMode;
        }

        public void setBankId(String bankId) {
            this.bankId = bankId;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public void setCardAttr(String cardAttr) {
            this.cardAttr = cardAttr;
        }

        public void setCardBankId(String cardBankId) {
            this.cardBankId = cardBankId;
        }

        public void setCardSinaId(String cardSinaId) {
            this.cardSinaId = cardSinaId;
        }

        public void setCardType(String cardType) {
            this.cardType = cardType;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setSafeCard(String safeCard) {
            this.safeCard = safeCard;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setVerifyMode(String verifyMode) {
            this.verifyMode = verifyMode;
        }
    }

    public static class WeekProfitBean implements Serializable {

        private String date;
        private String profit;

        public String getDate() {
            return date;
        }

        public String getProfit() {
            return profit;
        }
    }

    /**
     * Has the same shape as WeekProfitBean, a date and a profit string, but is a separate type, so
     * a list of one cannot be assigned to a field of the other.
     */
    public static class MonthProfitItem implements Serializable {
        private String date;
        private String profit;

        public String getDate() {
            return date;
        }

        public String getProfit() {
            return profit;
        }
    }

    /**
     * Sorting a list of these with Collections.sort orders them by voucherMoney alone, smallest
     * first. targetMoney, status and expireDate play no part in the order.
     */
    public static class VoucherTicket implements Serializable, Comparable<VoucherTicket> {
        private String ticketId;
        private double targetMoney;
        private double voucherMoney;
        private int status;
        private long expireDate;
        private List<VoucherTicketBean.ProductItem> forProductList;

        public List<VoucherTicketBean.ProductItem> getForProductList() {
            return forProductList;
        }

        public String getTicketId() {
            return ticketId;
        }

        public double getTargetMoney() {
            return targetMoney;
        }

        public double getVoucherMoney() {
            return voucherMoney;
        }

        public int getStatus() {
            return status;
        }

        public long getExpireDate() {
            return expireDate;
        }

        @Override
        public int compareTo(VoucherTicket another) {
            // new BigDecimal(double) takes the exact binary value of the double, and compareTo
            // ignores scale. So 5.0 against 5 gives 0, and 5.0 against 10.5 gives -1. A NaN or
            // infinite amount makes the constructor throw NumberFormatException.
            BigDecimal voucherDecimal = new BigDecimal(voucherMoney);
            return voucherDecimal.compareTo(new BigDecimal(another.getVoucherMoney()));
        }
    }
}
