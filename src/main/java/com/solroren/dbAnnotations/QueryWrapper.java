package com.solroren.dbAnnotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The queries of a DAO method that reads one row by its id, with the rows linked to it, into
 * objects of the fillWith class.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface QueryWrapper
{
    String getById();

    String getLinkedItems() default "";

    Class<?> fillWith() default Object.class;
}
