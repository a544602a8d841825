package com.calbenex.lib.core;

import android.view.View;

import com.calbenex.lib.annotation.ViewInject;

import java.lang.reflect.Field;

/**
 * 注入{@link ViewInject}标注的字段：从根视图中查找视图并赋值
 */
public class ViewInjector {

	/**
	 * Fills the annotated fields of holder and its superclasses from root. With click=true the
	 * holder, when it is a View.OnClickListener, becomes the view's click listener.
	 */
	public static void inject(Object holder, View root) {
		for (Class<?> clazz = holder.getClass(); clazz != null
				&& !clazz.getName().startsWith("android") && !clazz.getName().startsWith("java"); clazz = clazz.getSuperclass()) {
			for (Field field : clazz.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null)
					continue;
				View view = root.findViewById(inject.id());
				try {
					field.setAccessible(true);
					field.set(holder, view);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (inject.click() && view != null && holder instanceof View.OnClickListener) {
					view.setOnClickListener((View.OnClickListener) holder);
				}
			}
		}
	}
}
