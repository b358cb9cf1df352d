/*
 * Marks a field, readable by reflection at runtime, as a table column; only the column name must
 * be given, and length defaults to 0.
 */
package com.soldedor.buzhigk.ahibernate.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    int length() default 0;              //表字段字符长度

    String name();                       //表字段名称

    String type() default "";            //数据类型，String,int等
}
