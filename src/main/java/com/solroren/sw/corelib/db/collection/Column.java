package com.solroren.sw.corelib.db.collection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a model field that ModelReader fills from the cursor column of that name. id marks the
 * row's id; nil lets the column be NULL.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column
{
    String name() default "";

    boolean id() default false;

    boolean nil() default false;
}
