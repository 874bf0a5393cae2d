/*
 * Read-only pair of status strings: one for the pay password and one for authorization.
 */
package com.zenbeno.model.bean;

public class SinaNotifyBean {
    private String payPassStatus;
    private String authorizeStatus;

    public String getPayPassStatus() {
        return payPassStatus;
    }

    public String getAuthorizeStatus() {
        return authorizeStatus;
    }
}
