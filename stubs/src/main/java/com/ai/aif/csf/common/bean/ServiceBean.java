/* Stand-in for CSF's service bean (not served by any registry): the center a service belongs to. */
package com.ai.aif.csf.common.bean;

public class ServiceBean {

    private final String centerCode;

    public ServiceBean(String centerCode) {
        this.centerCode = centerCode;
    }

    public String getCenterCode() {
        return centerCode;
    }
}
