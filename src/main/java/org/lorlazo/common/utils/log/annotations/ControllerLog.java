package org.lorlazo.common.utils.log.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @package: org.lorlazo.common.utils.log.annotations
 * @class: ControllerLog
 * @description: 自动日志注解
 *              根据其注解内容描述自定义Controller前缀
 *              该注解并不代表任何方法都会自动进行日志收集，
 *              只有当该注解的类被解析时会进行日志数据收集
 */
@Target(value = {ElementType.TYPE})
@Retention(value = RetentionPolicy.RUNTIME)
@Documented
public @interface ControllerLog {

    /**
     * controller自定义前缀
     */
    String value() default "";

}
