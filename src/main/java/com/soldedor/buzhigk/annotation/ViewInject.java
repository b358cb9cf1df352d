/*
 * Runtime-retained field annotation holding a single int value that stays -1 unless the annotation
 * sets it.
 */
package com.soldedor.buzhigk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD})
public @interface ViewInject {

    int value() default -1;
}
