package org.lorlazo.common.utils.log.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @package: org.lorlazo.common.utils.log.annotations
 * @class: AutoMethodLog
 * @description: 自动方法日志注解，该注解并不代表任何方法都会自动进行日志收集，
 *              只有当该注解的类被解析时会进行日志数据收集
 *              其他接口解析方式请参照 ControllerMethodLog
 */
@Target(value = {ElementType.PARAMETER, ElementType.METHOD})
@Retention(value = RetentionPolicy.RUNTIME)
@Documented
public @interface AutoMethodLog {

    /**
     * 目标方法名称
     */
    String value() default "";

    /**
     * 是否自动忽略该方法
     *  默认：false ，不忽略
     */
    boolean ignore() default false;

}
