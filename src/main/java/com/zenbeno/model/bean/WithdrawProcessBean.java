/*
 * Holds an html string and an ordered list of steps for a withdrawal. Each step keeps its step,
 * time and status values as strings.
 */
package com.zenbeno.model.bean;

import java.io.Serializable;
import java.util.List;

public class WithdrawProcessBean implements Serializable {
    private String html;
    private List<Step> steps;

    public String getHtml() {
        return html;
    }

    public List<Step> getSteps() {
        return steps;
    }

    /**
     * One step entry; its three values are plain strings with no parsing here.
     */
    public static class Step implements Serializable {
        private String step;//提现步骤
        private String time;//提现时间
        private String status;//状态

        public String getStep() {
            return step;
        }

        public String getTime() {
            return time;
        }

        public String getStatus() {
            return status;
        }
    }
}
