/*
 * Passes when both operands pass, and skips the right operand when the left fails.
 */
package com.intuit.mobile.taxcaster.filter;

public class AndFilter extends AbstractLogicFilter
{
	public boolean evaluate()
	{
		return getLeftFilter().evaluate() && getRightFilter().evaluate();
	}
}
