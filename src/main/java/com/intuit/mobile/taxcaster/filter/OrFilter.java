/*
 * Passes when either operand passes, and skips the right operand when the left passes.
 */
package com.intuit.mobile.taxcaster.filter;

public class OrFilter extends AbstractLogicFilter
{
	public boolean evaluate()
	{
		return getLeftFilter().evaluate() || getRightFilter().evaluate();
	}
}
