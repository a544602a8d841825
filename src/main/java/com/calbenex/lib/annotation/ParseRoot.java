package com.calbenex.lib.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the key of a reply under which {@link com.calbenex.lib.parser.EntityParser} finds the
 * entity, e.g. "entity" in {"status":200,"entity":{..}}. Without it the entity is read from the
 * reply's top level. Used only when the class is parsed as a whole reply, not as a nested value.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ParseRoot {

	String key();

	/**
	 * The key holds a JSON array: the parser returns a List of the class.
	 */
	boolean isArray() default false;
}
