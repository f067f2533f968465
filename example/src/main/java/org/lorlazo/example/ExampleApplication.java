/*
 * Runs a Spring Boot app whose scan includes the logging library's package, so the library's
 * annotations act on these beans. GET /greet goes from a class-logged controller to a
 * method-logged Greeter service, /ping opts out of logging, and /echo is logged on its own method
 * only. /request-id puts a RequestInfo into a shared ThreadLocalMap, reads it back from a newly
 * started thread, and returns the id that thread saw.
 */
package org.lorlazo.example;

import java.util.concurrent.atomic.AtomicReference;

import org.lorlazo.common.utils.log.annotations.AutoMethodLog;
import org.lorlazo.common.utils.log.annotations.ControllerLog;
import org.lorlazo.common.utils.log.annotations.ControllerMethodLog;
import org.lorlazo.common.utils.ri.RequestInfo;
import org.lorlazo.common.utils.ri.ThreadLocalMap;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * A Spring Boot application hosting the library: its scan reaches the library's aspects.
 */
@SpringBootApplication(scanBasePackages = {"org.lorlazo.example", "org.lorlazo.common.utils.log"})
public class ExampleApplication {

    // One instance for the whole application: /request-id writes to it, reads it from a new
    // thread, then removes this thread's entry.
    private static final ThreadLocalMap REQUEST_INFO = new ThreadLocalMap();

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Service
    public static class Greeter {
        @AutoMethodLog
        public String greet(String name) {
            return "Hello, " + name;
        }
    }

    @RestController
    @ControllerLog
    public static class GreetingController {
        private final Greeter greeter;

        public GreetingController(Greeter greeter) {
            this.greeter = greeter;
        }

        @GetMapping("/greet")
        public String greet(@RequestParam String name) {
            return greeter.greet(name);
        }

        /**
         * ignore = true on a method of a class-logged controller; the library's tests expect such
         * a handler to run but log nothing.
         */
        @ControllerMethodLog(ignore = true)
        @GetMapping("/ping")
        public String ping() {
            return "pong";
        }
    }

    @RestController
    public static class RequestController {
        @ControllerMethodLog
        @GetMapping("/echo")
        public String echo(@RequestParam String text) {
            return text;
        }

        @GetMapping("/request-id")
        public String requestId(@RequestParam String id) throws InterruptedException {
            RequestInfo info = new RequestInfo();
            info.setRequestId(id);
            REQUEST_INFO.set(info);
            AtomicReference<String> seen = new AtomicReference<>();
            // The child is created after set, so it reads whatever the map gives a thread started
            // from this one: for id=abc the response is abc only if the parent's value carries
            // over.
            Thread child = new Thread(() -> seen.set(REQUEST_INFO.get().getRequestId()));
            child.start();
            // join makes the child's write to seen finish before remove clears this thread's entry
            // and before seen is read; without it the response could be null.
            child.join();
            REQUEST_INFO.remove();
            return seen.get();
        }
    }
}
