// Stand-in for the xUtils 2 library: a small working replacement written from the app's calls.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Fills @ViewInject fields and wires @OnClick methods (m(View)) of a handler and of its own
 * superclasses. A field or method whose id is not found in the root is left alone.
 */
public class ViewUtils {

	public static void inject(Activity activity) {
		inject(activity, new Finder(activity, null));
	}

	public static void inject(View view) {
		inject(view, new Finder(null, view));
	}

	public static void inject(Object handler, View root) {
		inject(handler, new Finder(null, root));
	}

	private static void inject(final Object handler, Finder finder) {
		for (Class<?> c = handler.getClass(); c != null; c = c.getSuperclass()) {
			String name = c.getName();
			if (name.startsWith("android.") || name.startsWith("java.")) break;
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) continue;
				View view = finder.find(inject.value());
				if (view == null) continue;
				try {
					field.setAccessible(true);
					field.set(handler, view);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
			for (final Method method : c.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick == null) continue;
				method.setAccessible(true);
				for (int id : onClick.value()) {
					View view = finder.find(id);
					if (view == null) continue;
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								method.invoke(handler, v);
							} catch (InvocationTargetException e) {
								Throwable cause = e.getCause();
								if (cause instanceof RuntimeException) throw (RuntimeException) cause;
								if (cause instanceof Error) throw (Error) cause;
								throw new RuntimeException(cause);
							} catch (IllegalAccessException e) {
								throw new RuntimeException(e);
							}
						}
					});
				}
			}
		}
	}

	/** Looks ids up in an activity (its own findViewById) or under a root view. */
	private static class Finder {
		private final Activity activity;
		private final View root;

		Finder(Activity activity, View root) {
			this.activity = activity;
			this.root = root;
		}

		View find(int id) {
			return activity != null ? activity.findViewById(id) : root.findViewById(id);
		}
	}
}
