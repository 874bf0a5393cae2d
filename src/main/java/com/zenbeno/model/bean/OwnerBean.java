/*
 * Holds the current user's profile, withdrawal limits, bank card and address fields, filled from
 * JSON by Gson, where @SerializedName maps keys such as mobile, sex and name onto differently
 * named fields. Money figures are held as strings and flags and counts as ints. setAllInfo merges
 * a fresher bean into this one. setTimestamp records when the record was saved, isExpire later
 * reports whether more than a minute has passed, and clearTimestamp makes the next check report
 * expiry. Cloneable and Serializable let the whole record be copied or written out as one unit.
 */
package com.zenbeno.model.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 当前用户信息
 * 
 */
public class OwnerBean implements Serializable,
		Cloneable {

	/**
	 * 过期时间(毫秒) 
	 */
	private static final long EXPIRE_TIME = 0 * 60 * 1000;

	/**
	 * 手机号码
	 */
	@SerializedName("mobile")
	private String username;

	/**
	 * 用户id
	 */
	private String userId;

	/**
	 * 昵称
	 */
	private String nickname;

	/**
	 * 性别 
	 * 0 - 女
	 * 1 - 男
	 * 其他 - 保密
	 */
	@SerializedName("sex")
	private int gender;
	
	/**
	 * 签名
	 */
	private String signature;

	/**
	 * 头像大图
	 */
	private String bigAvatar;

	/**
	 * 头像缩略图
	 */
	private String thumbAvatar;

	/**
	 * 真实姓名
	 */
	@SerializedName("name")
	private String trueName;

	/**
	 * 身份证号
	 */
	private String idCard;

	/**
	 * 是否开启自动投资功能  0-未开启，1-开启
	 */
	private int isAutoInvest;
	
	/**
	 * 是否接受消息通知  0-不接受，1-接受
	 */
	private int reciveNotify;

	/**
	 * 总资产(包括投资和洋葱的资产) 本金+收益+洋葱未投本金+投资收益本金+投资收益  取值 XE3 or XE6
	 */
	private String capitalAmount;
	
	/**
	 * 投资项目(包括投资和洋葱后的投资) 累计投资本金+累计实得收益+投资实得收益本金+实得收益  取值 XE3 or XE6
	 */
	private String investAmount;

	/**
	 * 上月投资项目实得收益
	 */
	private String lastInvestProfit;

	/**
	 * 洋葱(包括投资后的洋葱收入) 洋葱投资本金+洋葱实得收益 取值 XE3 or XE6
	 */
	private String onionCount;

	/**
	 * 上月洋葱实得收益 取值 XE3 or XE6
	 */
	private String lastOnionProfit;

	/**
	 * 累计跟投人数
	 */
	@SerializedName("leagueCount")
	private int followersCount;

	/**
	 * 呆萌败类： 头衔
	 */
	private String title;

	/**
	 * 环信id
	 */
	private String easemobId;

	
	/**
	 * 账户余额
	 */
	private String balance;
	
	/**
	 * 累计取洋葱本息
	 */
	private String acmOnion;

	/**
	 * 累计存呆萌本息
	 */
	private String acmProfit;

	/**
	 * 提现手续费率
	 */
	private String charge;

	/**
	 * 未选择银行卡时的提现单笔额度
	 */
	private int nfnc;

	/**
	 * 未选择银行卡时的提现单笔最大值
	 */
	private String nfncMax;

	/**
	 * 绑定银行卡后提现手续费
	 */
	private String chargeMax;

	/**
	 * 绑定银行卡后提现手续费最低值
	 */
	private String chargeMin;

	/**
	 * 绑定银行卡提现额度
	 */
	private int ccc;

	/**
	 * 绑定银行卡后提现每日额度
	 */
	private String ecpp;

	/**
	 * 绑定银行卡后提现每日最大额度
	 */
	private String dailyMax;
	
	/**
	 * 会员等级
	 */
	private int level;
	
	/**
	 * 时间戳
	 */
	private long timestamp;
	
	/**
	 * 当前记录保存时间
	 */
	private long saveTime;
	
	/**
	 * 服务费率
	 */
	@SerializedName("dayAllProfit")
	private String day_allprofit;
	
	/**
	 * 年华收益率
	 */
	@SerializedName("dayAllProfitRate")
	private String day_allprofit_rate;
	
	/**
	 * 每天收取的服务费情况状态值 0-未支付，1-已支付，2-已收取，3-余额不足
	 */
	@SerializedName("isDayProfitDone")
	private int is_day_profit_done;
	
	/**
	 * 邀请码剩余次数 
	 */
	@SerializedName("remainInviteTimes")
	private int invite_times;
	
	/**
	 * 银行名称
	 */
	private String bank_name;

	/**
	 * 银行代号
	 */
	private String bank_id;

	/**
	 * 银行卡号
	 */
	private String card_num;

	/**
	 * 当前地址id
	 */
	private String addr_id;

	/**
	 * 当前地址名称
	 */
	private String addr_name;

	/**
	 * 当前地址电话
	 */
	private String addr_phone;

	/**
	 * 当前地址
	 */
	private String addr_detail;

	/**
	 * 是否默认 1 默认地址  0 非默认地址
	 */
	private int addr_default;
	
	/**
	 * Leaves every field at its Java default: strings are null and ints and longs are 0. Because
	 * timestamp is 0, isExpire reports true until setTimestamp is called.
	 */
	public OwnerBean() {
		super();
	}

	/**
	 * Sets only the phone-number field, username; everything else stays null or 0, as with the
	 * no-argument constructor.
	 */
	public OwnerBean(String username) {
		super();
		this.username = username;
	}
	
	@Override
	public OwnerBean clone() throws CloneNotSupportedException {
		// Object.clone makes a shallow field-by-field copy. Every instance field is a String or a
		// primitive, so a setter called on the copy never changes the original.
		return (OwnerBean) super.clone();
	}

	@Override
	public String toString() {
		// Lists most fields as name=value pairs under the label OwnerInfo. userId, signature,
		// timestamp and saveTime are left out.
		return "OwnerInfo [username=" + username + ", nickname=" + nickname + ", gender="
				+ gender + ", bigAvatar=" + bigAvatar + ", thumbAvatar=" + thumbAvatar + ", trueName=" + trueName
				+ ", idCard=" + idCard + ", isAutoInvest=" + isAutoInvest + ", reciveNotify=" + reciveNotify
				+ ", capitalAmount=" + capitalAmount + ", investAmount=" + investAmount + ", lastInvestProfit="
				+ lastInvestProfit + ", onionCount=" + onionCount + ", lastOnionProfit=" + lastOnionProfit
				+ ", followersCount=" + followersCount + ", title=" + title + ", easemobId=" + easemobId + ", balance="
				+ balance + ", acmOnion=" + acmOnion + ", acmProfit=" + acmProfit + ", charge=" + charge + ", nfnc=" + nfnc
				+ ", nfncMax=" + nfncMax + ", chargeMax=" + chargeMax + ", chargeMin=" + chargeMin + ", ccc=" + ccc
				+ ", ecpp=" + ecpp + ", dailyMax=" + dailyMax + ", level=" + level
				+ ", day_allprofit=" + day_allprofit + ", day_allprofit_rate=" + day_allprofit_rate
				+ ", is_day_profit_done=" + is_day_profit_done + ", invite_times=" + invite_times
				+ ", bank_name=" + bank_name + ", bank_id=" + bank_id + ", card_num=" + card_num
				+ ", addr_id=" + addr_id + ", addr_name=" + addr_name + ", addr_phone=" + addr_phone
				+ ", addr_detail=" + addr_detail + ", addr_default=" + addr_default + "]";
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setBigAvatar(String bigAvatar) {
		this.bigAvatar = bigAvatar;
	}

	public void setThumbAvatar(String thumbAvatar) {
		this.thumbAvatar = thumbAvatar;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public void setIsAutoInvest(int isAutoInvest) {
		this.isAutoInvest = isAutoInvest;
	}
	
	public void setReciveNotify(int reciveNotify) {
		this.reciveNotify = reciveNotify;
	}

	public void setCapitalAmount(String capitalAmount) {
		this.capitalAmount = capitalAmount;
	}

	public void setInvestAmount(String investAmount) {
		this.investAmount = investAmount;
	}

	public void setLastInvestProfit(String lastInvestProfit) {
		this.lastInvestProfit = lastInvestProfit;
	}

	public void setOnionCount(String onionCount) {
		this.onionCount = onionCount;
	}

	public void setLastOnionProfit(String lastOnionProfit) {
		this.lastOnionProfit = lastOnionProfit;
	}

	public void setFollowersCount(int followersCount) {
		this.followersCount = followersCount;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setEasemobId(String easemobId) {
		this.easemobId = easemobId;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public void setAcmOnion(String acmOnion) {
		this.acmOnion = acmOnion;
	}

	public void setAcmProfit(String acmProfit) {
		this.acmProfit = acmProfit;
	}

	public void setCharge(String charge) {
		this.charge = charge;
	}

	public void setNfnc(int nfnc) {
		this.nfnc = nfnc;
	}

	public void setNfncMax(String nfncMax) {
		this.nfncMax = nfncMax;
	}

	public void setChargeMax(String chargeMax) {
		this.chargeMax = chargeMax;
	}

	public void setChargeMin(String chargeMin) {
		this.chargeMin = chargeMin;
	}

	public void setCcc(int ccc) {
		this.ccc = ccc;
	}
	
	/**
	 * No method here assigns userId except setAllInfo's reflective copy; otherwise Gson writes the
	 * field directly while parsing.
	 */
	public String getUserId() {
    	return userId;
    }

	public void setEcpp(String ecpp) {
		this.ecpp = ecpp;
	}

	public void setDailyMax(String dailyMax) {
		this.dailyMax = dailyMax;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setDay_allprofit(String day_allprofit) {
		this.day_allprofit = day_allprofit;
	}

	public void setDay_allprofit_rate(String day_allprofit_rate) {
		this.day_allprofit_rate = day_allprofit_rate;
	}

	public void setIs_day_profit_done(int is_day_profit_done) {
		this.is_day_profit_done = is_day_profit_done;
	}

	public void setInvite_times(int invite_times) {
		this.invite_times = invite_times;
	}

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}

	public void setBank_id(String bank_id) {
		this.bank_id = bank_id;
	}

	public void setCard_num(String card_num) {
		this.card_num = card_num;
	}

	public void setAddr_id(String addr_id) {
		this.addr_id = addr_id;
	}

	public void setAddr_name(String addr_name) {
		this.addr_name = addr_name;
	}

	public void setAddr_phone(String addr_phone) {
		this.addr_phone = addr_phone;
	}

	public void setAddr_detail(String addr_detail) {
		this.addr_detail = addr_detail;
	}

	public void setAddr_default(int addr_default) {
		this.addr_default = addr_default;
	}

	public String getUsername() {
		return username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setGender(String gender) {
		// Integer.parseInt turns "1" into 1. Null, an empty string or non-digits such as "男" throw
		// NumberFormatException, and gender keeps its old value.
		this.gender = Integer.parseInt(gender);
	}

	public int getGender() {
		return gender;
	}

	public String getBigAvatar() {
		return bigAvatar;
	}

	public String getThumbAvatar() {
		return thumbAvatar;
	}

	public String getTrueName() {
		return trueName;
	}

	public String getIdCard() {
		return idCard;
	}

	public int getIsAutoInvest() {
		return isAutoInvest;
	}
	
	public int getReciveNotify() {
		return reciveNotify;
	}

	public String getCapitalAmount() {
		return capitalAmount;
	}

	public String getInvestAmount() {
		return investAmount;
	}

	public String getLastInvestProfit() {
		return lastInvestProfit;
	}

	public String getOnionCount() {
		return onionCount;
	}

	public String getLastOnionProfit() {
		return lastOnionProfit;
	}

	public int getFollowersCount() {
		return followersCount;
	}

	public String getTitle() {
		return title;
	}

	public String getEasemobId() {
		return easemobId;
	}

	public String getBalance() {
		return balance;
	}

	public String getAcmOnion() {
		return acmOnion;
	}

	public String getAcmProfit() {
		return acmProfit;
	}

	public String getCharge() {
		return charge;
	}

	public int getNfnc() {
		return nfnc;
	}

	public String getNfncMax() {
		return nfncMax;
	}

	public String getChargeMax() {
		return chargeMax;
	}

	public String getChargeMin() {
		return chargeMin;
	}

	public int getCcc() {
		return ccc;
	}

	public String getEcpp() {
		return ecpp;
	}

	public String getDailyMax() {
		return dailyMax;
	}

	public int getLevel() {
		return level;
	}

	public String getDay_allprofit() {
		return day_allprofit;
	}

	public String getDay_allprofit_rate() {
		return day_allprofit_rate;
	}

	public int getIs_day_profit_done() {
		return is_day_profit_done;
	}

	public int getInvite_times() {
		return invite_times;
	}

	public String getBank_name() {
		return bank_name;
	}

	public String getBank_id() {
		return bank_id;
	}

	public String getCard_num() {
		return card_num;
	}

	public String getAddr_id() {
		return addr_id;
	}

	public String getAddr_name() {
		return addr_name;
	}

	public String getAddr_phone() {
		return addr_phone;
	}

	public String getAddr_detail() {
		return addr_detail;
	}

	public int getAddr_default() {
		return addr_default;
	}
	
	/**
	 * 设置全部信息: copies every field of bean that is set (not null) into this one, so values the
	 * other bean lacks, such as the bank card, are kept.
	 */
	public void setAllInfo(OwnerBean bean) {
		// Walks every field declared on OwnerBean itself, reading it from bean and writing it to
		// this. bean must not be null: Field.get on an instance field with a null target throws
		// NullPointerException, which is not caught here.
		for (java.lang.reflect.Field field : OwnerBean.class.getDeclaredFields()) {
			// Static fields such as EXPIRE_TIME belong to the class rather than to either
			// instance, so they are skipped.
			if (java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			try {
				// Primitive fields come back boxed, so ints and longs are never null and are
				// always copied. For example, a bean with level 0 overwrites a level of 3, and its
				// timestamp and saveTime replace this one's. Only String fields that are null in
				// bean leave the current value in place.
				Object value = field.get(bean);
				if (value != null) {
					// The reflective read and write run from inside OwnerBean, so Java's access
					// check allows its private fields. The catch only prints a stack trace and
					// moves on to the next field.
					field.set(this, value);
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 重新设置时间戳
	 */
	public void setTimestamp() {
		// Records the current wall-clock time in milliseconds. isExpire measures against this
		// value, so call this right after the record is saved or refreshed.
		timestamp = java.util.Calendar.getInstance().getTimeInMillis();
	}
	
	/**
	 * 设置时间戳为零
	 */
	public void clearTimestamp() {
		// A zero timestamp lies far more than a minute in the past, so the next isExpire call
		// returns true and the record counts as stale.
		timestamp = 0;
	}
	
	/**
	 * 是否已经过期(超过一分钟)
	 */
	public boolean isExpire() {
		final long cur = java.util.Calendar.getInstance().getTimeInMillis();
		// The check uses the absolute gap, so a clock set back by more than a minute also counts
		// as expired. Example: with timestamp 1,000,000, a check at 1,060,000 gives 60,000, which
		// is not over the limit, so the result is false; at 1,060,001 the gap is 60,001 and the
		// result is true.
		return Math.abs(cur - timestamp) > 60000L;
	}
}
