/*
 * Runtime-visible marker for fields that carries no values, so only its presence on a field can be
 * checked.
 */
package com.soldedor.buzhigk.ahibernate.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}
