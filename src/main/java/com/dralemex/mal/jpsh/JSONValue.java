/*
 * Annotation type with a single optional name element for marking values.
 */
package com.dralemex.mal.jpsh;

public @interface JSONValue{
public String name() default "";
}
