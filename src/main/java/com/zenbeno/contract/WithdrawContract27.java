/*
 * Empty view and presenter that add nothing to their base types.
 */
package com.zenbeno.contract;

public class WithdrawContract27 {

    public interface View extends Contracts.IReloginView {

    }

    public static class Present extends Contracts.AgeraPresent<WithdrawContract27.View> {
    }
}
