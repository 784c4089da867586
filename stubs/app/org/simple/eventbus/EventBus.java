/*
 * Stand-in for AndroidEventBus (org.simple.eventbus), which no registry serves: a tag-based bus.
 * post(event, tag) calls, on the main thread, every method of a registered object that is
 * annotated @Subscriber with that tag and takes one parameter of the event's type.
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus {
	private static final EventBus sDefault = new EventBus();

	private final List<Object> mSubscribers = new ArrayList<Object>();

	public static EventBus getDefault() {
		return sDefault;
	}

	public synchronized void register(Object subscriber) {
		if (!mSubscribers.contains(subscriber)) {
			mSubscribers.add(subscriber);
		}
	}

	public synchronized void unregister(Object subscriber) {
		mSubscribers.remove(subscriber);
	}

	public void post(final Object event, final String tag) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			deliver(event, tag);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					deliver(event, tag);
				}
			});
		}
	}

	private void deliver(Object event, String tag) {
		List<Object> subscribers;
		synchronized (this) {
			subscribers = new ArrayList<Object>(mSubscribers);
		}
		for (Object subscriber : subscribers) {
			for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
				for (Method method : c.getDeclaredMethods()) {
					Subscriber annotation = method.getAnnotation(Subscriber.class);
					Class<?>[] types = method.getParameterTypes();
					if (annotation == null || !annotation.tag().equals(tag) || types.length != 1
							|| (event != null && !types[0].isInstance(event))) {
						continue;
					}
					try {
						method.setAccessible(true);
						method.invoke(subscriber, event);
					} catch (Exception e) {
						throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
					}
				}
			}
		}
	}
}
