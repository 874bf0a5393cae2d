/*
 * Holds the configuration of one investment product. Setters fill the identity and timing fields,
 * while most rate, limit and amount fields have getters only. Instances can be sorted by roi
 * through compareTo. They count as equal when productId and productType match, and clone makes a
 * field-by-field copy.
 */
package com.zenbeno.model.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class ProductConfigBean implements Serializable, Cloneable, Comparable<ProductConfigBean> {

    public static final String PRODUCT_MONTH = "month";
    public static final String PRODUCT_FRESHMAN = "freshman";
    public static final String PRODUCT_HUOQI = "huoqi";
    private String productType;
    private long productId;
    private String productName;
    private int lockDay;//锁定期
    private long openTime;//开放时间
    /**
     * Starts at -1, so a bean whose current time was never set reads -1 rather than 0.
     */
    private long currentTime = -1;
    private int status;
    private boolean recommend;//推荐标志
    private String tag;//新手专享
    private double referProfit;//预期收益
    private boolean dingqi;//定期标志
    private double amount;//当前总份额
    private double awardRoi;//奖励显示用Roi
    private int payProfitPeriod;//每月付息周期
    private int onceUpLimit;//新手购买上限
    private int onceDownLimit;//新手购买下限
    private int singleLimit;//单周期购买上限
    private int timesMoney;//卖出使用的送份额
    /**
     * Holds a reference to a list, so a clone shares this same list object with the bean it was
     * copied from.
     */
    private List<Double> huoqiRoiList;
    private String huoqiRoiPicUrl;
    private String huoqiRoiChartUrl;
    private double roi;
    private double basicRoi;

    public void setDingqi(boolean dingqi) {
        this.dingqi = dingqi;
    }

    public long getOpenTime() {
        return openTime;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public List<Double> getHuoqiRoiList() {
        return huoqiRoiList;
    }

    public String getHuoqiRoiPicUrl() {
        return huoqiRoiPicUrl;
    }

    public String getHuoqiRoiChartUrl() {
        return huoqiRoiChartUrl;
    }

    public double getAwardRoi() {
        return awardRoi;
    }

    public double getAmount() {
        return amount;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setOpenTime(long openTime) {
        this.openTime = openTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getProductName() {
        return productName;
    }

    public long getProductId() {
        return productId;
    }

    public int getStatus() {
        return status;
    }

    /**
     * 锁定期
     */
    public int getLockDay() {
        return lockDay;
    }

    /**
     * 推荐标志
     */
    public boolean isRecommend() {
        return recommend;
    }

    public String getTag() {
        return tag;
    }

    public double getReferProfit() {
        return referProfit;
    }

    public boolean isDingqi() {
        return dingqi;
    }


    public double getRoi() {
        return roi;
    }

    public void setRoi(double roi) {
        this.roi = roi;
    }

    public double getBasicRoi() {
        return basicRoi;
    }



    /**
     * Returns the same awardRoi field as getAwardRoi, so the two getters always agree.
     */
    public double getAwardRio() {
        return awardRoi;
    }

    public int getPayProfitPeriod() {
        return payProfitPeriod;
    }

    public int getOnceUpLimit() {
        return onceUpLimit;
    }

    public int getOnceDownLimit() {
        return onceDownLimit;
    }

    public int getSingleLimit() {
        return singleLimit;
    }

    public int getTimesMoney() {
        return timesMoney;
    }

    /**
     * Orders products by roi, ascending, by turning each double into an exact BigDecimal; for
     * example roi 0.05 against 0.06 gives a negative result. A NaN or infinite roi makes the
     * BigDecimal constructor throw NumberFormatException. Only roi is compared, so two different
     * products with equal roi compare as 0 even though equals returns false for them.
     */
    @Override
    public int compareTo(ProductConfigBean another) {
        BigDecimal thisRoi = new BigDecimal(this.roi);
        BigDecimal antherRoi = new BigDecimal(another.getRoi());
        return thisRoi.compareTo(antherRoi);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass() rather than instanceof means an object of a subclass is never equal to a
        // plain ProductConfigBean.
        if (o == null || getClass() != o.getClass()) return false;

        ProductConfigBean that = (ProductConfigBean) o;

        if (productId != that.productId) return false;
        // A null productType matches only another null productType; every other field, roi
        // included, is ignored.
        return productType != null ? productType.equals(that.productType) : that.productType == null;

    }

    /**
     * Built from the same two fields as equals, so equal beans get equal hashes. The 64-bit
     * productId is folded by XOR of its high and low halves; for example productId 5 with a null
     * productType gives 0 * 31 + 5 = 5.
     */
    @Override
    public int hashCode() {
        int result = productType != null ? productType.hashCode() : 0;
        result = 31 * result + (int) (productId ^ (productId >>> 32));
        return result;
    }

    /**
     * Object.clone makes a shallow copy and is allowed because the class implements Cloneable;
     * reference fields such as huoqiRoiList point to the same objects in both beans.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
