/*
 * Holds the signed-in user's profile and account figures in memory as one OwnerBean behind a
 * process-wide singleton. Every accessor is synchronized on that one OwnerDao, so single reads and
 * writes do not interleave. Each getter delegates to the bean, replacing a null text value with ""
 * and a null amount with "0". The NUM_ constants are bit values; NUM_ALL has the low 36 bits set,
 * so it contains every other NUM_ value declared here.
 */
package com.jalnoren.mychat.db;

import com.zenbeno.model.bean.OwnerBean;

/**
 * 存储用户自己的信息类，全部存储在OwnerBean对象中
 * @see OwnerBean
 * 为了使存储更简便，使用单例模式
 *
 */
public class OwnerDao {

    /**全部信息的标志位*/
    public static final long NUM_ALL = 0xFFFFFFFFFl;
    /**用户名 username*/
    public static final int NUM_USERNAME = 1;
    /**用户昵称 nickname*/
    public static final int NUM_NICKNAME = 2;
    /**注册会员等级 level*/
    public static final long NUM_LEVEL = 0x1;
    /**性别 gender*/
    public static final long NUM_GENDER = 0x4;
    /**环信Id easemobId*/
    public static final long NUM_EASEMOB_ID = 0x80000;
    /**一次投资最大额max_single_invest*/
    public static final long NUM_ONCEMAX = 0x4000000;
    /**昨日积分 last_points */
    public static final long NUM_DAY_ALLPROFIT = 0x2;
    /**昨日累积收益率 daily_all_profit_rate */
    public static final long NUM_DAY_ALLPROFIT_RATE = 0x4;
    /**每日平均收益率average_profit_rate */
    public static final long NUM_AVERAGE_RATE = 0x80000000L;
    /**每日收益是否结算之前的投资 flag_is_day_profit_done；0 ：没有结算， 1： 结算*/
    public static final long NUM_IS_DAY_PROFIT_DONE = 0x8;
    /**头像大图 headPic avatar*/
    public static final long NUM_AVADAR_BIG = 0x8;
    /**头像小图 headPic avatar*/
    public static final long NUM_AVADAR_THUMB = 0x10;
    /**个性签名 signature*/
    public static final long NUM_SIGNATURE = 0x20;
    /**真实姓名 trueName*/
    public static final long NUM_TRUENAME = 0x40;
    /** 身份证 	 id_card */
    public static final long NUM_IDNUM = 0x80;
    /**是否自动投资 is_autoinvest*/
    public static final long NUM_AUTOINVEST = 0x100;
    /**是否接收通知 ispushmessage*/
    public static final long NUM_RECIVENOTIFY = 0x200;
    /**粉丝数 follwers_count*/
    public static final long NUM_FOLLOWERS_COUNT = 0x8000;
    /**粉资数(默认为空) followers_Capital*/
    public static final long NUM_FOLLOWERS_CAPITAL = 0x10000;
    /**认证标识 v_title*/
    public static final long NUM_TITLE = 0x20000;
    /**累计投资本金 capitalValue*/
    public static final long NUM_MONEY_TOTAL = 0x400;
    /**正在投资本金 accValue*/
    public static final long NUM_MONEY_INVEST = 0x800;
    /**账户总余额 accBalance*/
    public static final long NUM_MONEY_ACCOUNT = 0x100000;
    /**累计洋葱 onionCount*/
    public static final long NUM_ONION_TOTAL = 0x2000;
    /**邀请码使用次数 invite_times*/
    public static final long NUM_INVITE_TIMES = 0x40000l;
    /**累计收益修改key_acm_profit*/
    public static final long NUM_ACM_PROFIT = 0x400000l;
    /**累计洋葱修改key_acm_onion*/
    public static final long NUM_ACM_ONION = 0x200000l;
    /**昨日收益lastInvestProfit*/
    public static final long NUM_MONEY_YESTERDAY = 0x1000;
    /**昨日洋葱 last_onion_profit */
    public static final long NUM_ONION_YESTERDAY = 0x4000;
    /**定期工资ncfc*/
	public static final long NUM_NCFC = 0x1000000;
	/**每日收益replaceable_fund_capital*/
	public static final long NUM_DAILY = 0x40000000;
	/**当前可冲值总额current_total_charge_limit*/
	public static final long NUM_CHARGE = 0x800000;
	/**定期工资最大值 LOCK_FUND_TOP*/
	public static final long NUM_NCFCMAX = 0x2000000;
	/**平均日收益平均投入current_average_total_charge_limit*/
	public static final long NUM_AVERAGE = 0x20000000;
	/**洋葱关注的是CCC*/
	public static final long NUM_CCC = 0x10000000;

    /**
     * Holder class: the JVM creates sDao the first time Instance is touched, which is the first
     * getInstance call, and class initialisation is itself thread-safe.
     */
    static class Instance {
        static OwnerDao sDao = new OwnerDao();
    }

    /**
     * The holder already guarantees one instance, so the lock here only serialises callers; every
     * caller gets the same object.
     */
    public static synchronized OwnerDao getInstance() {
        return Instance.sDao;
    }

    /**
     * Never reassigned after construction, so getOwnerBean returns the same object for the life of
     * the singleton and every setter below writes into it.
     */
    private OwnerBean mOwnerBean = new OwnerBean();

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private OwnerDao() {

    }

    /**
     * 设置用户信息
     *
     * @param ownerBean
     * @see OwnerBean
     */
    public synchronized void setOwnerBean(final OwnerBean ownerBean) {
    	// Values are taken into the held bean instead of replacing it, so references handed out
    	// earlier by getOwnerBean stay the ones in use.
    	mOwnerBean.setAllInfo(ownerBean);
    	// setTimestamp runs only after setAllInfo has returned, inside the same lock hold.
    	mOwnerBean.setTimestamp();
    }
    /**
     * 设置银行信息
     *
     * @param bankName
     * @param bankId
     * @param cardNum
     */
    public synchronized void setOwnerBeanBank(String bankName, String bankId,
                                              String cardNum) {

        // All three bank fields change within one lock hold, so no other synchronized call of this
        // class can run between them.
        mOwnerBean.setBank_name(bankName);
        mOwnerBean.setBank_id(bankId);
        mOwnerBean.setCard_num(cardNum);
    }

    /**
     * 获取用户信息
     *
     * @return {@link OwnerBean}
     */
    public synchronized OwnerBean getOwnerBean() {
        // Returns the live bean, not a copy; changes a caller makes to it do not take this class's
        // lock.
        return mOwnerBean;
    }

    /**
     * 获取用户名
     *
     * @return String 用户名
     */
    public synchronized String getUserName() {
        // Null becomes "", so an unset name and one set to "" read the same.
        String value = mOwnerBean.getUsername();
        if(value == null){
        	value = "";
        }
        return value;
    }

    /**
     * 设置用户名
     *
     * @param username 用户名
     */
    public synchronized void setUserName(String username) {
        // Stores the value as given, including null; the getter turns null back into "".
        mOwnerBean.setUsername(username);
    }

    /**
     * 获取用户Id
     *
     * @return 用户Id
     */
    public synchronized String getUserId() {
        String value = mOwnerBean.getUsername();
        if(value == null){
        	value = "";
        }
        return value;
    }

    /**
     * 设置用户Id
     *
     * @param userid 用户Id
     */
    public synchronized void setUserId(String userid) {
        mOwnerBean.setUsername(userid);
    }

    /**
     * 获取昵称
     *
     * @return 昵称
     */
    public synchronized String getNickName() {
        // Same null-to-empty rule as getUserName.
        String value = mOwnerBean.getNickname();
        if(value == null){
        	value = "";
        }
        return value;
    }

    /**
     * 设置昵称
     *
     * @param nickname 昵称
     */
    public synchronized void setNickName(String nickname) {
        mOwnerBean.setNickname(nickname);
    }

    /**
     * 设置银行名字
     */
    public synchronized void setBankName(String bankname) {
        // setOwnerBeanBank writes this same field together with the bank id and card number.
        mOwnerBean.setBank_name(bankname);
    }
    /**
     * 获取银行名字
     *
     * @return String银行名字
     */
    public synchronized String getBankName() {
        String value = mOwnerBean.getBank_name();
        if(value == null){
        	value = "";
        }
        return value;
    }

    /**
     * 设置银行卡BankId
     */
    public synchronized void setBankId(String bankId) {
        mOwnerBean.setBank_id(bankId);
    }
    /**
     * 获取银行卡bankId
     *
     * @return String 银行卡bankId
     */
    public synchronized String getBankId() {
        // Defaults to "" like the other text fields; only the amount getters default to "0".
        String value = mOwnerBean.getBank_id();
        if(value == null){
        	value = "";
        }
        return value;
    }

    /**
     * 设置卡号
     */
    public synchronized void setCardNum(String cardnum) {
        mOwnerBean.setCard_num(cardnum);
    }
    /**
     * 获取银行卡号
     *
     * @return String 银行卡号
     */
    public synchronized String getCardNum() {
        // Read back as stored; only a null is replaced.
        String value = mOwnerBean.getCard_num();
        if(value == null){
        	value = "";
        }
        return value;
    }

    /**
     * 设置性别
     */
    public synchronized void setGender(String gender) {
        mOwnerBean.setGender(gender);
    }
    /**
     * 获取性别
     */
    public synchronized String getGender() {
        String value = String.valueOf(mOwnerBean.getGender());
        if(value == null){
        	value = "";
        }
        return value;
    }

    /**
     * 设置头像大图
     *
     * @param avadarBig the avadarBig to set
     */
    public synchronized void setAvadarBig(String avadarBig) {
        mOwnerBean.setBigAvatar(avadarBig);
    }
    /**
     * 获取头像大图
     *
     * @return String
     */
    public synchronized String getAvadarBig() {
        // Big and thumb avatars are separate bean fields; setting one leaves the other unchanged.
        String value = mOwnerBean.getBigAvatar();
        if(value == null){
        	value = "";
        }
        return value;
    }

    /**
     * 设置头像小图
     *
     * @param avadarThumb the avadarThumb to set
     */
    public synchronized void setAvadarThumb(String avadarThumb) {
        mOwnerBean.setThumbAvatar(avadarThumb);
    }
    /**
     * 获取头像小图
     *
     * @return String
     */
    public synchronized String getAvadarThumb() {
        String value = mOwnerBean.getThumbAvatar();
        if(value == null){
        	value = "";
        }
        return value;
    }

    /**
     * 设置个性签名
     */
    public synchronized void setSignature(String signature) {
        mOwnerBean.setSignature(signature);
    }
    /**
     * 获取个性签名
     */
    public synchronized String getSignature() {
        // Null becomes "", matching the other text getters.
        String value = mOwnerBean.getSignature();
        if(value == null){
        	value = "";
        }
        return value;
    }

    /**
     * 设置真实姓名
     *
     * @param truename 真实姓名
     */
    public synchronized void setTrueName(String truename) {
        mOwnerBean.setTrueName(truename);
    }
    /**
     * 获取真实姓名
     *
     * @return 真实姓名
     */
    public synchronized String getTrueName() {
        String value = mOwnerBean.getTrueName();
        if(value == null){
        	value = "";
        }
        return value;
    }

    /**
     * 设置身份证
     *
     * @param idnum id_card
     */
    public synchronized void setIdNum(String idnum) {
        mOwnerBean.setIdCard(idnum);
    }
    /**
     * 获取身份证
     *
     * @return id_card
     */
    public synchronized String getIdNum() {
        // Returns the stored value unchanged apart from the null case.
        String value = mOwnerBean.getIdCard();
        if(value == null){
        	value = "";
        }
        return value;
    }

    /**
     * 设置自动投资
     *
     * @param isAutoInvest 1为自动投资,0为不自动
     */
    public synchronized void setIsAutoInvest(int isAutoInvest) {
        // The value is stored unchecked; the 1 and 0 in the documentation are not enforced here.
        mOwnerBean.setIsAutoInvest(isAutoInvest);
    }

    /**
     * 是否自动投资
     *
     * @return int 1为自动投资,0为不自动
     */
    public synchronized int getIsAutoInvest() {
        // Int fields have no null case, so the bean's value passes straight through.
        int isAutoInvest = mOwnerBean.getIsAutoInvest();
        return isAutoInvest;
    }
    /**
     * 用户信用等级
     */
    public synchronized void setLevel(int level) {
        mOwnerBean.setLevel(level);
    }

    /**
     * 用户信用等级
     *
     * @return int
     */
    public synchronized int getLevel() {
        int level = mOwnerBean.getLevel();
        return level;
    }

    /**
     * 设置接收消息
     */
	public synchronized void setIsReciveNotify(int isReciveNotify) {
		// Stored as given; this class does not restrict it to 0 or 1.
		mOwnerBean.setReciveNotify(isReciveNotify);
	}

	/**
     * 获取接收消息
     */
	public synchronized int getIsReciveNotify() {
		int isReciveNotify = mOwnerBean.getReciveNotify();
		return isReciveNotify;
	}

	/**
     * 设置粉丝数
     */
	public synchronized void setFollowersCount(int followersCount) {
		// Kept as an int here, while the users table in DbOpenHelper stores followersCount as
		// TEXT.
		mOwnerBean.setFollowersCount(followersCount);
	}

	/**
     * 获取粉丝数
     */
	public synchronized int getFollowersCount() {
		int followersCount = mOwnerBean.getFollowersCount();
		return followersCount;
	}

	/**
     * 设置有无认证
     */
	public synchronized void setTitle(String title) {
		mOwnerBean.setTitle(title);
	}

	/**
     * 有无认证
     */
	public synchronized String getTitle() {
		// Text field, so it defaults to "" rather than "0".
		String value = mOwnerBean.getTitle();
        if(value == null){
        	value = "";
        }
        return value;
	}

	/**
     * 设置累计投资本金
     */
	public synchronized void setMoneyTotal(String moneyTotal) {
		// Amounts are passed as strings and stored without parsing, so their format is whatever
		// the caller supplied.
		mOwnerBean.setCapitalAmount(moneyTotal);
	}

	/**
     * 累计投资本金
     */
	public synchronized String getMoneyTotal() {
		// When unset the result is "0", which parses as a number, unlike the "" of the text
		// getters.
		String value = mOwnerBean.getCapitalAmount();
		if (value == null) {
			value = "0";
		}
		return value;
	}

	/**
     * 账户中已投资金额
     */
	public synchronized void setMoneyInvest(String moneyInvest) {
		// Writes the same bean field as setInvestAmount; whichever runs last wins.
		mOwnerBean.setInvestAmount(moneyInvest);
	}

	/**
     * 账户中已投资金额
     */
	public synchronized String getMoneyInvest() {
		// Reads the same field as getInvestAmount, with the same "0" default.
		String value = mOwnerBean.getInvestAmount();
		if (value == null) {
			value = "0";
		}
		return value;
	}

	/**
     * 账户中可用余额
     */
	public synchronized void setBalance(String moneyAccount) {
		mOwnerBean.setBalance(moneyAccount);
	}

	/**
     * 账户中可用余额
     */
	public synchronized String getBalance() {
		// Example: with the bean's balance null this returns "0"; after setBalance("12.50") it
		// returns "12.50".
		String value = mOwnerBean.getBalance();
		if (value == null) {
			value = "0";
		}
		return value;
	}

	/**
     * 账户中已投资金额
     */
	public synchronized void setInvestAmount(String moneyAverage) {
		// Despite the parameter name, this stores into the bean's invest amount, the same field
		// setMoneyInvest writes.
		mOwnerBean.setInvestAmount(moneyAverage);
	}

	/**
     * 账户中已投资金额
     */
	public synchronized String getInvestAmount() {
		String value = mOwnerBean.getInvestAmount();
		if (value == null) {
			value = "0";
		}
		return value;
	}

	/**
     * 存储ecpp信息
     */
	public synchronized void setEcpp(String ecpp) {
		mOwnerBean.setEcpp(ecpp);
	}

	/**
     * 获取ecpp信息
     */
	public synchronized String getEcpp() {
		// Ecpp is treated as text, so its default is "" rather than "0".
		String value = mOwnerBean.getEcpp();
		if (value == null) {
			value = "";
		}
		return value;
	}


	/**
	 * Stores the value in the bean's day_allprofit field without parsing.
	 */
	public synchronized void setDayAllPorfit(String dayAllProfit) {
		mOwnerBean.setDay_allprofit(dayAllProfit);
	}


	public synchronized String getDayAllPorfit() {
		// Defaults to "0", while the matching rate getter below defaults to "", so callers parsing
		// both must handle the empty case for the rate.
		String value = mOwnerBean.getDay_allprofit();
		if (value == null) {
			value = "0";
		}
		return value;
	}


	public synchronized void setDayAllPorfitRate(String dayAllProfitRate) {
		mOwnerBean.setDay_allprofit_rate(dayAllProfitRate);
	}


	/**
	 * Returns "" when unset, unlike getDayAllPorfit.
	 */
	public synchronized String getDayAllPorfitRate() {
		String value = mOwnerBean.getDay_allprofit_rate();
		if (value == null) {
			value = "";
		}
		return value;
	}

	/**当前可冲值总额*/
	public synchronized void setCharge(String charge) {
		mOwnerBean.setCharge(charge);
	}


	/**
	 * An unset charge reads as "0".
	 */
	public synchronized String getCharge() {
		String value = mOwnerBean.getCharge();
		if (value == null) {
			value = "0";
		}
		return value;
	}

	/**定期工资*/
	public synchronized void setNcfc(int ncfc) {
		// Passes the int to the bean's setNfnc; the getter reads the same field and needs no
		// default.
		mOwnerBean.setNfnc(ncfc);
	}


	public synchronized int getNcfc() {
		return mOwnerBean.getNfnc();
	}


	/**
	 * Stores any int; the 0 and 1 meanings given for NUM_IS_DAY_PROFIT_DONE are not checked here.
	 */
	public synchronized void setIsDayProfitDone(int isDone) {
		mOwnerBean.setIs_day_profit_done(isDone);
	}


	public synchronized int getIsDayProfitDone() {
		return mOwnerBean.getIs_day_profit_done();
	}


	/**
	 * Unlike setNcfc, this maximum is kept as a string, so the two must be parsed before
	 * comparing.
	 */
	public synchronized void setNcfcMax(String ncfcMax) {
		mOwnerBean.setNfncMax(ncfcMax);
	}


	public synchronized String getNcfcMax() {
		String value = mOwnerBean.getNfncMax();
		if (value == null) {
			value = "0";
		}
		return value;
	}
	/**可充值总额*/
	public synchronized void setchargeMax(String chargeMax) {
		// Writes the bean's chargeMax, a separate field from the one setCharge writes.
		mOwnerBean.setChargeMax(chargeMax);
	}

	/**可充值总额*/
	public synchronized String getChargeMax() {
		String value = mOwnerBean.getChargeMax();
		if (value == null) {
			value = "0";
		}
		return value;
	}


	/**
	 * Stored as a string; getdailyMax returns "0" when it is null.
	 */
	public synchronized void setdailyMax(String dailyMax) {
		mOwnerBean.setDailyMax(dailyMax);
	}


	public synchronized String getdailyMax() {
		String value = mOwnerBean.getDailyMax();
		if (value == null) {
			value = "0";
		}
		return value;
	}

	/**累计获得洋葱*/
	public synchronized void setAcmOnion(String acmOnion) {
		// setAcmOnion and setOnionCount write different bean fields, acmOnion and onionCount, so
		// updating one leaves the other unchanged.
		mOwnerBean.setAcmOnion(acmOnion);
	}

	/**累计获得洋葱*/
	public synchronized String getAcmOnion() {
		String value = mOwnerBean.getAcmOnion();
		if (value == null) {
			value = "0";
		}
		return value;
	}

	/**累计获得收益*/
	public synchronized void setAcmProfit(String acmProfit) {
		mOwnerBean.setAcmProfit(acmProfit);
	}

	/**累计获得收益*/
	public synchronized String getAcmProfit() {
		// Same "0" default as the other amount getters.
		String value = mOwnerBean.getAcmProfit();
		if (value == null) {
			value = "0";
		}
		return value;
	}

	/**昨日收益*/
	public synchronized void setMoneyYesterday(String moneyYesterday) {
		// Stored under the bean's lastInvestProfit field.
		mOwnerBean.setLastInvestProfit(moneyYesterday);
	}

	/**昨日收益*/
	public synchronized String getMoneyYesterday() {
		String value = mOwnerBean.getLastInvestProfit();
		if (value == null) {
			value = "0";
		}
		return value;
	}

	/**累计洋葱*/
	public synchronized void setOnionCount(String onionTotal) {
		mOwnerBean.setOnionCount(onionTotal);
	}

	/**累计洋葱*/
	public synchronized String getOnionCount() {
		// Returns "0" when no count has been stored.
		String value = mOwnerBean.getOnionCount();
		if (value == null) {
			value = "0";
		}
		return value;
	}

	/**昨日获得洋葱*/
	public synchronized void setLastOnionProfit(String onionYesterday) {
		mOwnerBean.setLastOnionProfit(onionYesterday);
	}

	/**昨日获得洋葱*/
	public synchronized String getLastOnionProfit() {
		// Defaults to "0", like the other onion amounts.
		String value = mOwnerBean.getLastOnionProfit();
		if(value == null){
			value = "0";
		}
		return value;
	}

	/**环信Id*/
	public synchronized void setEasemobId(String easemobId) {
		mOwnerBean.setEasemobId(easemobId);
	}

	/**环信Id*/
	public synchronized String getEasemobId() {
		// Defaults to "", not "0", because the id is text; this matches the easemobId TEXT column
		// of the users table.
		String value = mOwnerBean.getEasemobId();
		if (value == null) {
			value = "";
		}
		return value;
	}

}
