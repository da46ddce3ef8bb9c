/*
 * Callback through which the billing helper reports each purchase, consume or failure.
 */
package com.game.google;

/** GooglePayHelper's outcomes, as JSON. */
public interface GooglePayCB {
	enum GooglePayFlag {
		PaySuccess, PayFailed, ConsumeSuccess, ConsumeFailed
	}

	void PayResult(GooglePayFlag flag, String result);
}
