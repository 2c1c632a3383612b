/*
 * Checked exception for tax engine server errors, optionally carrying a message.
 */
package com.intuit.mobile.taxcaster.calc;

public class TaxEngineServerException extends Exception {

	TaxEngineServerException() {
	}

	TaxEngineServerException(String errMsg) {
		super(errMsg);
	}
}
