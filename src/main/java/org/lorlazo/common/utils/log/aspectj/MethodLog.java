/*
 * Wraps each method annotated AutoMethodLog, lets it run, then, unless the annotation's ignore
 * flag is set, logs the declaring type and method name, the arguments and the return value. It
 * reads no request context and takes no timing, so it logs the same way inside or outside a
 * servlet request.
 */
package org.lorlazo.common.utils.log.aspectj;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.lorlazo.common.utils.log.annotations.AutoMethodLog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.stereotype.Component;

/**
 * @package: org.lorlazo.common.utils.log.aspectj
 * @class: MethodLog
 * @description: 仅日志收集（不参与日志整理），自定义方法层面日志
 */
@Aspect
@Component
public class MethodLog {

    private static final Logger log = LoggerFactory.getLogger(MethodLog.class);

    @Pointcut(value = "@annotation(org.lorlazo.common.utils.log.annotations.AutoMethodLog)")
    public void log() {
    }

    @Around(value = "log()")
    public Object aroundLog(ProceedingJoinPoint point) throws Throwable {
        // Runs the target first; if it throws, the exception propagates and nothing is logged.
        Object result = point.proceed();

        // Arguments are read after the call, so objects the method changed are logged in their
        // changed state; a method with no arguments logs as [].
        Object[] objects = point.getArgs();
        if (this.checkIgnore(point)) {
            return result;
        }
        log.info("[{}.{}()]", point.getSignature().getDeclaringTypeName(), point.getSignature().getName());
        // Uses each argument's own toString, unlike the JSON form used for the return value.
        log.info("[\u8c03\u7528\u53c2\u6570]\uff1a{}", Arrays.toString(objects));
        // A void method or a null result is written as null.
        log.info("[\u8fd4\u56de\u503c]\uff1a{}", JSON.toJSONString(result));

        return result;
    }

    /**
     * 检查该方法是否被忽略注解
     *
     * @param joinPoint 切点
     * @return 如果被忽略，则返回true
     * @throws Throwable
     */
    private boolean checkIgnore(ProceedingJoinPoint joinPoint) throws Throwable {
        // 获得方法上的注解
        Signature signature = joinPoint.getSignature();
        if (!(signature instanceof MethodSignature)) {
            throw new IllegalArgumentException("\u6682\u4e0d\u652f\u6301\u975e\u65b9\u6cd5\u6ce8\u89e3");
        }
        MethodSignature methodSign = (MethodSignature) signature;
        Method method = methodSign.getMethod();

        AutoMethodLog logAnno = AnnotationUtils.getAnnotation(method, AutoMethodLog.class);
        // 如果存在该注解，并且该注解产生了忽略效果，返回true
        if (logAnno != null && logAnno.ignore()) {
            return true;
        } else {
            return false;
        }
    }

}
