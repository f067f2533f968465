/*
 * Mutable holder of one request's identifier, which stays null until setRequestId is called.
 */
package org.lorlazo.common.utils.ri;

/**
 *  @description: 一次请求的信息，携带该请求的标识
 */
public class RequestInfo {

    /**
     * 请求标识
     */
    private String requestId;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
