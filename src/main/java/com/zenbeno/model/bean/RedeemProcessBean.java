/*
 * Describes how far a redemption has progressed: a status code, the amount and account as strings,
 * a creation time and an ordered list of progress steps. All fields are read-only.
 */
package com.zenbeno.model.bean;

import java.io.Serializable;
import java.util.List;

public class RedeemProcessBean implements Serializable {
    private int status;//1:查询成功
    private String money;
    private String inAccount;
    private String createTime;
    /**
     * Each element carries its own step time, tip text and effective code.
     */
    private List<ProcessItem> progress;

    public int getStatus() {
        return status;
    }

    public String getMoney() {
        return money;
    }

    public String getInAccount() {
        return inAccount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public List<ProcessItem> getProgress() {
        return progress;
    }

    /**
     * One entry in the progress list. The effective code sets how the step is drawn.
     */
    public static class ProcessItem implements Serializable{
        private String stepTime;
        private String stepTip;
        private int effective;//0:当前状态，1：已完成，-1：未完成，左右两边分开做两张图片

        public String getStepTime() {
            return stepTime;
        }

        public String getStepTip() {
            return stepTip;
        }

        public int getEffective() {
            return effective;
        }
    }

}
