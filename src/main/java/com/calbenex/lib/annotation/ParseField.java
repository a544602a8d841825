package com.calbenex.lib.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field to a JSON key for {@link com.calbenex.lib.parser.EntityParser}. Fields without it
 * are read from the key of their own name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ParseField {

	/**
	 * The JSON key the field is read from.
	 */
	String key();

	/**
	 * The class of the nested entity, or of each list element when isList is set; by default the
	 * field's own type (or the list's type argument).
	 */
	Class<?> type() default Object.class;

	/**
	 * The value is a JSON array whose elements fill a List.
	 */
	boolean isList() default false;
}
