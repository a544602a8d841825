package com.calbenex.lib.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 控件注入：按id查找视图赋给字段，click为true时以宿主为点击监听
 * (see {@link com.calbenex.lib.core.ViewInjector}).
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {

	/** 视图id */
	int id();

	/** 为true时把宿主(须实现View.OnClickListener)设为该视图的点击监听 */
	boolean click() default false;
}
