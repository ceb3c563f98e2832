package com.android.annotation;

import android.view.View;

import com.android.app.BaseActivity;
import com.android.app.BaseFragment;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Binds @ViewInject fields and @OnClick methods of an object to the views under a root.
 */
public class ViewUtils {

	/**
	 * Walks the class of holder and its superclasses, stopping at the framework bases and at
	 * Android or Java classes. Ids with no view under root are skipped.
	 */
	public static void inject(final Object holder, View root) {
		// The walk stops at the base classes, so their own fields and methods are never scanned,
		// and at framework classes.
		for (Class<?> cls = holder.getClass(); cls != null && cls != BaseActivity.class
				&& cls != BaseFragment.class && !cls.getName().startsWith("android.")
				&& !cls.getName().startsWith("java."); cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject == null) {
					continue;
				}
				View view = root.findViewById(viewInject.value());
				if (view == null) {
					continue;
				}
				try {
					// Lets private fields be filled; a field of a type the view cannot be assigned
					// to fails in set and is rethrown below.
					field.setAccessible(true);
					field.set(holder, view);
				} catch (Exception e) {
					throw new IllegalStateException("cannot inject " + field, e);
				}
			}
			for (final Method method : cls.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick == null) {
					continue;
				}
				// Private handlers are allowed; the method must take exactly one View, or every
				// click throws.
				method.setAccessible(true);
				for (int id : onClick.value()) {
					View view = root.findViewById(id);
					if (view == null) {
						continue;
					}
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								method.invoke(holder, v);
							} catch (InvocationTargetException e) {
								// Unchecked exceptions from the handler are rethrown as they are,
								// so the handler's own error surfaces unwrapped.
								if (e.getCause() instanceof RuntimeException) {
									throw (RuntimeException) e.getCause();
								}
								throw new IllegalStateException(e.getCause());
							} catch (IllegalAccessException e) {
								throw new IllegalStateException(e);
							}
						}
					});
				}
			}
		}
	}
}
