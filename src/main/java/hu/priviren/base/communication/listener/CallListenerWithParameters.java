package hu.priviren.base.communication.listener;

/**
 * Listener for util call returns multiple parameters
 * 
 */
public interface CallListenerWithParameters {
	/**
	 * Results arrive as Object varargs, and their order and types depend on the call.
	 */
	void onSuccess(Object... result);

	void onFailure(String errorMessage);
}
