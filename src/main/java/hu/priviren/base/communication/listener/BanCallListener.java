/*
 * Ban callback: a boolean and its OpinionType on success, or an error message.
 */
package hu.priviren.base.communication.listener;

import hu.priviren.base.communication.withtoken.OpinionType;

public interface BanCallListener {
	void banCallOnSuccess(boolean result, OpinionType opinionType);

	void banCallOnFailure(String errorMessage);
}
