package org.lorlazo.common.utils.ri;

/**
 *  @description: 保存请求信息，只贯穿当前线程，并且支持子线程继承传递
 */
public class ThreadLocalMap extends InheritableThreadLocal<RequestInfo> {
    /**
     * 定义子线程如何继承父线程的数据
     * @param parentValue 父线程的请求信息
     * @return 子线程使用的请求信息
     */
    @Override
    protected RequestInfo childValue(RequestInfo parentValue) {
        // Runs at child-thread creation; the child holds whatever join returns.
        return RequestIdentityHolder.join(parentValue);
    }
}
