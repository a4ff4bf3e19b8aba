/*
 * Wraps a single Exception so it can be passed around as an event object.
 */
package cn.welbelor.discount;

public class ExceptionEvent {
	
	private Exception ex;
	
	public ExceptionEvent(Exception ex){
		this.ex=ex;
	}
	public Exception getException(){
		return ex;
	}

}
