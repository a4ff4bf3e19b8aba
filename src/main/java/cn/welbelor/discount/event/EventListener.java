/*
 * Generic callback that receives one event object of type T.
 */
package cn.welbelor.discount.event;

public interface EventListener<T> {
	
	public void onEvent(T event);
	
}
