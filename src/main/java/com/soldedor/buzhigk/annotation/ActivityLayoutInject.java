/*
 * Runtime-retained annotation for classes that holds a single int, which is -1 unless set; because
 * the member is named value, it can be written without the key.
 */
package com.soldedor.buzhigk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Activity 布局注解类
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE})
public @interface ActivityLayoutInject {
    int value() default -1;
}
