/*
 * Holds one process-wide map from an event class to its list of listeners. registerObserver and
 * unregisterObserver edit that map, and fire looks up the event's runtime class and calls each
 * listener in turn on the firing thread. Delivery is synchronous, so fire returns only after every
 * onEvent has returned, and an exception thrown by one listener stops the listeners after it.
 */
package cn.welbelor.discount.event;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide event bus: listeners are registered per event class, and fire(event) calls, on the
 * caller's thread, every listener registered for exactly the event's class.
 */
public class CouponEventManager {

	private static final CouponEventManager instance = new CouponEventManager();

	private final Map<Class<?>, List<EventListener<?>>> observers = new HashMap<Class<?>, List<EventListener<?>>>();

	private CouponEventManager() {
	}

	public static CouponEventManager getInstance() {
		return instance;
	}

	/**
	 * A listener already registered for the class is not added again. The lists are
	 * copy-on-write, so a listener may unregister itself while an event is delivered.
	 */
	public <T> void registerObserver(Class<T> eventClass, EventListener<T> listener) {
		List<EventListener<?>> listeners = observers.get(eventClass);
		if (listeners == null) {
			listeners = new CopyOnWriteArrayList<EventListener<?>>();
			observers.put(eventClass, listeners);
		}
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public <T> void unregisterObserver(Class<T> eventClass, EventListener<T> listener) {
		List<EventListener<?>> listeners = observers.get(eventClass);
		if (listeners != null) {
			// The emptied list stays in the map, so a later registration for the same class reuses
			// it.
			listeners.remove(listener);
		}
	}

	/**
	 * The cast holds because registerObserver only files an EventListener<T> under Class<T>, and
	 * fire looks that list up by the event's own class; fire(null) throws NullPointerException.
	 */
	@SuppressWarnings("unchecked")
	public void fire(Object event) {
		List<EventListener<?>> listeners = observers.get(event.getClass());
		if (listeners != null) {
			for (EventListener<?> listener : listeners) {
				((EventListener<Object>) listener).onEvent(event);
			}
		}
	}
}
