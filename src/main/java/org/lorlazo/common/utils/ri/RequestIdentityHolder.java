/*
 * Builds a new RequestInfo holding the parent's request id, so a child thread shares the identity
 * but not the object; a null parent gives null.
 */
package org.lorlazo.common.utils.ri;

/**
 *  @description: 让子线程加入父线程的请求
 */
public class RequestIdentityHolder {

    /**
     * @param parent 父线程的请求信息
     * @return 子线程自己的请求信息，与父线程同一请求标识
     */
    public static RequestInfo join(RequestInfo parent) {
        if (parent == null) {
            return null;
        }
        RequestInfo child = new RequestInfo();
        child.setRequestId(parent.getRequestId());
        return child;
    }
}
