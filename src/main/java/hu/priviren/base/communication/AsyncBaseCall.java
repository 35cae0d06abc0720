/*
 * Adds an asynchronous response handler and cancellation to the shared call state. Subclasses
 * build responseHandler in cretateHanlder, which the constructor invokes, and send the request in
 * call. The returned RequestHandle is kept only weakly, so a finished request can be collected.
 */
package hu.priviren.base.communication;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.lang.ref.WeakReference;

public abstract class AsyncBaseCall extends BaseCall{

	protected WeakReference<RequestHandle>	requestHandle;
	protected AsyncHttpResponseHandler responseHandler;

	public WeakReference<RequestHandle> getRequestHandle() {
		return requestHandle;
	}

	public AsyncHttpResponseHandler getResponseHandler() {
		return responseHandler;
	}

	protected abstract void handleError(Throwable error);

	public abstract void cretateHanlder();
	public abstract void call();

	public AsyncBaseCall(Context context, CommunicationBase communicationBase){
		super(context,communicationBase);
		// This runs the subclass override before the subclass constructor body, so any fields that
		// the body assigns are still unset here.
		cretateHanlder();
	}

	/**
	 * @return the context
	 */
	public Context getContext() {
		return context;
	}

	private static class CancelThread implements Runnable {

		private WeakReference<RequestHandle> requestWeak;

		public CancelThread(WeakReference<RequestHandle> requestWeak) {
			this.requestWeak = requestWeak;
		}

		@Override
		public void run() {
			RequestHandle request = requestWeak.get();
			if(request != null && !request.isFinished())
				request.cancel(true);
		}
	}

	/**
	 * Cancels on a new thread, which does nothing if the handle was collected or the request
	 * already finished.
	 */
	public void cancel() {	
		if(requestHandle != null)
			new Thread ( new CancelThread(requestHandle) ).start();			
	}
}
