/*
 * Checks that a thread started after ThreadLocalMap.set reads the same request id as the thread
 * that set it.
 */
package org.lorlazo.common.utils.ri;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class ThreadLocalMapTest {

    @Test
    void startedThreadHoldsTheParentsRequestIdentity() throws InterruptedException {
        ThreadLocalMap map = new ThreadLocalMap();
        RequestInfo info = new RequestInfo();
        info.setRequestId("req-1");
        map.set(info);

        AtomicReference<String> seen = new AtomicReference<>();
        Thread child = new Thread(() -> seen.set(map.get().getRequestId()));
        child.start();
        // join makes the child's write to seen visible before the assertion; without it the test
        // could read null.
        child.join();

        assertEquals("req-1", seen.get());
    }
}
