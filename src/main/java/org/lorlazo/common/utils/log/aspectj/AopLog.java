/*
 * Wraps every method of a class annotated ControllerLog, and any method annotated
 * ControllerMethodLog, times the call and, after it returns, logs the declaring type and method
 * name, the current HTTP request's parameters as JSON, the return value as JSON and the elapsed
 * milliseconds next to the request URL. The ignore flag is read only after the target has run, so
 * an ignored method still executes and is timed; only its log lines are skipped. If the target
 * throws, the exception passes straight through and nothing is logged.
 */
package org.lorlazo.common.utils.log.aspectj;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Method;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.lorlazo.common.utils.log.annotations.ControllerMethodLog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Aspect
@Component
public class AopLog {
    private static final Logger log = LoggerFactory.getLogger(AopLog.class);

    /**
     * Matches all methods declared in a type carrying ControllerLog, whether or not the method
     * itself is annotated.
     */
    @Pointcut(value = "@within( org.lorlazo.common.utils.log.annotations.ControllerLog)")
    public void log(){
    }

    @Pointcut(value = "@annotation( org.lorlazo.common.utils.log.annotations.ControllerMethodLog)")
    public void methodLog(){
    }

    /**
     * The union advises a method matched by both pointcuts once, not twice.
     */
    @Around(value = "log() || methodLog()")
    public Object aroundLog(ProceedingJoinPoint point) throws Throwable {
        // Wall-clock milliseconds: start 1000 and end 1035 give 35ms in the last log line.
        Long start = System.currentTimeMillis();
        Object result = point.proceed();
        Long end = System.currentTimeMillis();

        if (this.checkIgnore(point)) {
            return result;
        }
        ServletRequestAttributes attributes =(ServletRequestAttributes)RequestContextHolder.getRequestAttributes();
        // Outside a servlet request (a scheduled or async call) there is nothing to log.
        if (attributes == null) {
            return result;
        }
        HttpServletRequest request = attributes.getRequest();
        log.info("[{}.{}()]", point.getSignature().getDeclaringTypeName(), point.getSignature().getName());
        // Holds query and form parameters with every value per name, so ?a=1&a=2 logs as
        // {"a":["1","2"]}.
        Map<String, String[]> parameterMap = request.getParameterMap();
        log.info("[\u8bf7\u6c42\u53c2\u6570]\uff1a{}", JSON.toJSONString(parameterMap));

        log.info("[\u8fd4\u56de\u503c]\uff1a{}", JSON.toJSONString(result));
        log.info("[{}\u8bf7\u6c42\u8017\u65f6]:{}ms", request.getRequestURL(), end - start);

        return result;
    }

    /**
     * 检查该方法是否被忽略注解
     * @param joinPoint 切点
     * @return 如果被忽略，则返回true
     * @throws Throwable
     */
    private boolean checkIgnore(ProceedingJoinPoint joinPoint) throws Throwable{
        // 获得方法上的注解
        Signature signature = joinPoint.getSignature();
        // This check runs after proceed, so when it throws the caller receives this exception in
        // place of the already computed result.
        if (!(signature instanceof MethodSignature)){
            throw new IllegalArgumentException("\u6682\u4e0d\u652f\u6301\u975e\u65b9\u6cd5\u6ce8\u89e3");
        }
        MethodSignature methodSign = (MethodSignature) signature;
        Method method = methodSign.getMethod();

        // A method matched only through a ControllerLog class has no such annotation, so this is
        // null and the call is always logged.
        ControllerMethodLog logAnno = AnnotationUtils.getAnnotation(method, ControllerMethodLog.class);
        // 如果存在该注解，并且该注解产生了忽略效果，返回true
        if (logAnno != null && logAnno.ignore()){
            return true;
        }else {
            return false;
        }
    }

}
