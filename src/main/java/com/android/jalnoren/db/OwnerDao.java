/*
 * Holds the signed-in owner's profile as one in-memory OwnerDataBean inside a single shared
 * OwnerDao instance. Every accessor is synchronized on that instance, so reads and writes through
 * the DAO do not interleave. Most getters and setters pass straight through to the bean. String
 * getters replace a null field with a default: "" for most, "0" for the onion amounts. Callers can
 * swap the whole bean with setOwnerDataBean or reset it with clear. The NUM_ constants are bit
 * masks that can be combined with bitwise OR and tested with AND.
 */
package com.android.jalnoren.db;

import com.zenbeno.model.bean.OwnerDataBean;

public class OwnerDao {
	public static final int NUM_USERNAME = 0x0001;

	public static final int NUM_NICKNAME = 0x0002;

	public static final long NUM_LEVEL = 0x0001;

	public static final long NUM_DAY_ALLPROFIT = 0x0002;

	public static final long NUM_DAY_ALLPROFIT_RATE = 0x0004;

	public static final long NUM_GENDER = 0x0004;

	public static final long NUM_AVADAR_BIG = 0x0008;

	public static final long NUM_AVADAR_THUMB = 0x0010;

	public static final long NUM_TRUENAME = 0x0040;

	public static final long NUM_SIGNATURE = 0x0020;

	public static final long NUM_IDNUM = 0x0080;

	public static final long NUM_RECIVENOTIFY = 0x0200;

	public static final long NUM_AUTOINVEST = 0x0100;

	public static final long NUM_MONEY_TOTAL = 0x0400;

	public static final long NUM_MONEY_INVEST = 0x0800;

	public static final long NUM_MONEY_YESTERDAY = 0x1000;

	public static final long NUM_ONION_TOTAL = 0x2000;

	public static final long NUM_ONION_YESTERDAY = 0x4000;

	public static final long NUM_FOLLOWERS_COUNT = 0x8000;

	public static final long NUM_FOLLOWERS_CAPITAL = 0x010000;

	public static final long NUM_TITLE = 0x020000;

	public static final long NUM_INVITE_TIMES = 0x040000;

	public static final long NUM_EASEMOB_ID = 0x080000;

	/**
	 * 0x010_0000 is 0x100000, bit 20; the underscores are only digit separators.
	 */
	public static final long NUM_MONEY_ACCOUNT = 0x010_0000;

	public static final long NUM_CHARGE = 0x080_0000;

	public static final long NUM_ACM_ONION = 0x020_0000;

	public static final long NUM_ACM_PROFIT = 0x040_0000;

	public static final long NUM_NCFC = 0x0100_0000;

	public static final long NUM_NCFCMAX = 0x0200_0000;

	public static final long NUM_ONCEMAX = 0x0400_0000;

	/**
	 * 0x10000000 is bit 28.
	 */
	public static final long NUM_CCC = 0x10000000;

	public static final long NUM_AVERAGE = 0x20000000;

	public static final long NUM_DAILY = 0x40000000;

	/**
	 * This literal is a long, 2147483648, bit 31, not a negative
	 * value.
	 */
	public static final long NUM_AVERAGE_RATE = 0x80000000L;

	public static final long NUM_IS_DAY_PROFIT_DONE = 0x08;

	/**
	 * 0xFFFFFFFFF sets the low 36 bits, so it covers every long mask above including bit 31; for
	 * example NUM_ALL & NUM_AVERAGE_RATE equals NUM_AVERAGE_RATE.
	 */
	public static final long NUM_ALL = 0x0000000FFFFFFFFFL;

	/**
	 * Never null through this class: it starts as an empty bean and clear replaces it with a new
	 * one, but setOwnerDataBean stores whatever reference it is given.
	 */
	private OwnerDataBean mOwnerBean;

	/**
	 * Instance.sDao is created when the Instance class is first initialized, which the JVM does
	 * once, on this first call.
	 */
	public static synchronized OwnerDao getInstance() {
		return Instance.sDao;
	}

	private OwnerDao() {
		mOwnerBean = new OwnerDataBean();
	}

	/**
	 * Stores the caller's object itself, so the caller can later change it without taking this
	 * lock.
	 */
	public synchronized void setOwnerDataBean(OwnerDataBean ownerDataBean) {
		mOwnerBean = ownerDataBean;
	}

	/**
	 * Returns the live bean rather than a snapshot; changes made to it show up in every later
	 * getter.
	 */
	public synchronized OwnerDataBean getOwnerDataBean() {
		return mOwnerBean;
	}

	public synchronized String getMobile() {
		String mobile = mOwnerBean.getMobile();
		// Null becomes "" so callers can use the result without a null check.
		return mobile == null ? "" : mobile;
	}
	
	public synchronized void setMobile(String mobile) {
		mOwnerBean.setMobile(mobile);
	}

	public synchronized String getNickName() {
		String nick = mOwnerBean.getNickname();
		return nick == null ? "" : nick;
	}
	
	/**
	 * Returned unchanged, with no default applied.
	 */
	public synchronized int getSex() {
		return mOwnerBean.getSex();
	}
	
	public synchronized void setNickName(String nickName) {
		mOwnerBean.setNickname(nickName);
	}
	
	public synchronized void setAvadarBig(String avataBig) {
		mOwnerBean.setBigAvatar(avataBig);
	}

	public synchronized String getAvadarBig() {
		String avadarBig = mOwnerBean.getBigAvatar();
		return avadarBig == null ? "" : avadarBig;
	}

	public synchronized void setAvadarThumb(String avadarThumb) {
		mOwnerBean.setThumbAvatar(avadarThumb);
	}

	public synchronized String getAvadarThumb() {
		String avadarThumb = mOwnerBean.getThumbAvatar();
		return avadarThumb == null ? "" : avadarThumb;
	}

	public synchronized void setTrueName(String trueName) {
		mOwnerBean.setName(trueName);
	}

	public synchronized String getTrueName() {
		String trueName = mOwnerBean.getName();
		return trueName == null ? "" : trueName;
	}

	public synchronized void setIsAutoInvest(int isAutoInvest) {
		mOwnerBean.setIsAutoInvest(isAutoInvest);
	}
	
	public synchronized int getIsAutoInvest() {
		int isAutoInvest = mOwnerBean.getIsAutoInvest();
		return isAutoInvest;
	}
	
	public synchronized void setLevel(int level) {
		mOwnerBean.setLevel(level);
	}
	
	public synchronized int getLevel() {
		int level = mOwnerBean.getLevel();
		return level;
	}
	
	public synchronized void setLeagueCount(int followersCount) {
		mOwnerBean.setLeagueCount(followersCount);
	}
	
	public synchronized int getLeagueCount() {
		int followersCount = mOwnerBean.getLeagueCount();
		return followersCount;
	}
	
	public synchronized void setTitle(String title) {
		mOwnerBean.setTitle(title);
	}
	
	public synchronized String getTitle() {
		String title = mOwnerBean.getTitle();
		return title == null ? "" : title;
	}

	public synchronized void setAcmOnion(String onion) {
		// Writes the bean's public field directly instead of going through a setter.
		mOwnerBean.acmOnion = onion;
	}

	public synchronized String getAcmOnion() {
		String onion = mOwnerBean.acmOnion;
		// Defaults to "0" rather than "", as getOnionCount does too.
		return onion == null ? "0" : onion;
	}
	
	public synchronized void setOnionCount(String onionCount) {
		mOwnerBean.setAmountOnion(onionCount);
	}

	public synchronized String getOnionCount() {
		String onionCount = mOwnerBean.getAmountOnion();
		return onionCount == null ? "0" : onionCount;
	}
	
	/**
	 * Beans already returned by getOwnerDataBean keep the old data; only later calls see the new
	 * empty bean.
	 */
	public synchronized void clear() {
		mOwnerBean = new OwnerDataBean();
	}

	static class Instance {
		static OwnerDao sDao = new OwnerDao();
	}


}
