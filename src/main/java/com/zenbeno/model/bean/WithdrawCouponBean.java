/*
 * Holds the withdraw coupon's tips text, read through getTips.
 */
package com.zenbeno.model.bean;

public class WithdrawCouponBean {
	private String tips; //提现券剩余的描述
	public String getTips() {
		return tips;
	}
}
