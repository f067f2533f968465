package org.lorlazo.common.utils.log.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @package: org.lorlazo.common.utils.log.annotations
 * @class: ControllerMethodLog
 * @description: 自动方法日志注解，该注解并不代表任何方法都会自动进行日志收集，
 *              只有方法表明有该注解才会进行日志数据收集
 *              其他接口解析方式请参照 AutoMethodLog，不光可以在方法中进行解析，也可以在方法参数中解析
 */
@Target(value = {ElementType.METHOD})
@Retention(value = RetentionPolicy.RUNTIME)
@Documented
public @interface ControllerMethodLog {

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
