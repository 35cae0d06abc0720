package hu.priviren.base.communication.listener;

/**
 * Listener for util call returns one parameter
 * 
 */
public interface CallListenerWithParameter {
	/**
	 * The result is an untyped Object, so callers must cast it to the type the call returns.
	 */
	void onSuccess(Object result);

	void onFailure(String errorMessage);
}
