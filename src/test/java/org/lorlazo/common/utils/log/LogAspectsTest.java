/*
 * Runs the logging aspects against real Spring beans and checks the exact log lines they produce.
 * A logback ListAppender on the org.lorlazo logger captures the events. Requests go through
 * MockMvc so that a servlet request is bound, while Worker and Logged are also called directly
 * through their proxies. The tests expect four lines per logged controller call and three per
 * service call. Ignored methods, failing targets and calls made without a current request are
 * expected to log nothing.
 */
package org.lorlazo.common.utils.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lorlazo.common.utils.log.annotations.AutoMethodLog;
import org.lorlazo.common.utils.log.annotations.ControllerLog;
import org.lorlazo.common.utils.log.annotations.ControllerMethodLog;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Import;
import org.springframework.stereotype.Component;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

@SpringJUnitWebConfig(LogAspectsTest.Config.class)
class LogAspectsTest {

    /**
     * Scanning the aspectj package registers the aspects, EnableAspectJAutoProxy wraps matching
     * beans in proxies, and Import adds the three sample beans without a wider scan.
     */
    @Configuration
    @EnableWebMvc
    @EnableAspectJAutoProxy
    @ComponentScan("org.lorlazo.common.utils.log.aspectj")
    @Import({Logged.class, Plain.class, Worker.class})
    static class Config {
    }

    @RestController
    @ControllerLog
    static class Logged {
        @GetMapping("/logged")
        public String logged(@RequestParam String name) {
            return "hello " + name;
        }

        @ControllerMethodLog
        @GetMapping("/both")
        public String both() {
            return "both";
        }

        @ControllerMethodLog(ignore = true)
        @GetMapping("/ignored")
        public String ignored() {
            return "ran";
        }

        /**
         * Not a request mapping: it is called straight on the proxy to see how the class-level
         * aspect behaves outside a web request.
         */
        public String direct() {
            return "direct";
        }

        public String fail() {
            throw new IllegalStateException("fail");
        }
    }

    @RestController
    static class Plain {
        @ControllerMethodLog
        @GetMapping("/method")
        public String method() {
            return "method";
        }
    }

    @Component
    static class Worker {
        @AutoMethodLog
        public String work(String name, int times) {
            return name + times;
        }

        @AutoMethodLog(ignore = true)
        public String quiet() {
            return "quiet";
        }

        @AutoMethodLog
        public String fail() {
            throw new IllegalStateException("fail");
        }
    }

    /**
     * JUnit creates a new test instance per test by default, so each test gets its own appender
     * and starts with an empty list.
     */
    private final ListAppender<ILoggingEvent> logs = new ListAppender<>();
    /**
     * Attaching here catches events from the library's loggers named below org.lorlazo through
     * logback's appender inheritance.
     */
    private final Logger logger = (Logger) LoggerFactory.getLogger("org.lorlazo");

    @Autowired
    private Logged logged;
    @Autowired
    private Worker worker;
    private MockMvc mvc;

    @BeforeEach
    void setUp(WebApplicationContext context) {
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
        // The appender must be started, or logback ignores the events it receives.
        logs.start();
        logger.addAppender(logs);
    }

    @AfterEach
    void tearDown() {
        // Detaching keeps this test's appender off the shared logger for the tests that follow.
        logger.detachAppender(logs);
    }

    private List<String> lines() {
        return logs.list.stream().map(ILoggingEvent::getFormattedMessage).collect(Collectors.toList());
    }

    private String call(String url) throws Exception {
        return mvc.perform(get(url)).andReturn().getResponse().getContentAsString();
    }

    @Test
    void controllerLogLogsEachHandlerCall() throws Exception {
        assertEquals("hello Ann", call("/logged?name=Ann"));

        List<String> lines = lines();
        // The four lines are the class.method header, the request parameters as JSON mapping each
        // name to an array of values, the return value as JSON, and the URL with elapsed
        // milliseconds.
        assertEquals(4, lines.size(), lines.toString());
        assertEquals("[" + Logged.class.getName() + ".logged()]", lines.get(0));
        assertEquals("[\u8bf7\u6c42\u53c2\u6570]\uff1a{\"name\":[\"Ann\"]}", lines.get(1));
        assertEquals("[\u8fd4\u56de\u503c]\uff1a\"hello Ann\"", lines.get(2));
        assertTrue(lines.get(3).matches("\\[http://localhost/logged\u8bf7\u6c42\u8017\u65f6\\]:\\d+ms"), lines.get(3));
    }

    @Test
    void controllerMethodLogLogsOnceAndIgnoreStillRuns() throws Exception {
        assertEquals("method", call("/method"));
        assertEquals("[" + Plain.class.getName() + ".method()]", lines().get(0));
        assertEquals(4, lines().size(), lines().toString());

        logs.list.clear();
        assertEquals("both", call("/both"));
        // /both carries both the class and the method annotation, yet it still yields four lines,
        // so a handler is logged once, not twice.
        assertEquals(4, lines().size(), lines().toString());

        logs.list.clear();
        assertEquals("ran", call("/ignored"));
        // The ignored handler still runs and returns its body, but it produces no log lines.
        assertEquals(Collections.emptyList(), lines());
    }

    @Test
    void autoMethodLogLogsArgumentsAndResult() {
        assertEquals("Bo2", worker.work("Bo", 2));
        assertEquals("[" + Worker.class.getName() + ".work()]", lines().get(0));
        // Service calls log the arguments as a plain list, here [Bo, 2]. Unlike controller calls
        // they add no timing line, so there are three lines in all.
        assertEquals("[\u8c03\u7528\u53c2\u6570]\uff1a[Bo, 2]", lines().get(1));
        assertEquals("[\u8fd4\u56de\u503c]\uff1a\"Bo2\"", lines().get(2));
        assertEquals(3, lines().size());

        logs.list.clear();
        assertEquals("quiet", worker.quiet());
        assertEquals(Collections.emptyList(), lines());
    }

    @Test
    void failingTargetPropagatesUnlogged() {
        assertThrows(IllegalStateException.class, worker::fail);
        assertThrows(IllegalStateException.class, logged::fail);
        // Nothing is logged, not even the header, so both aspects are expected to write only after
        // the target returns normally and to let its exception through.
        assertEquals(Collections.emptyList(), lines());
    }

    @Test
    void controllerLogWithoutRequestReturnsResultUnlogged() {
        // Clearing the bound request attributes leaves the controller aspect with no current
        // request; it must still return the method's result and log nothing.
        RequestContextHolder.resetRequestAttributes();
        assertEquals("direct", logged.direct());
        assertEquals(Collections.emptyList(), lines());
    }
}
