/*
 * Compares two changeable values using one of six operators, treating null as smaller than any
 * non-null value. evaluate first reduces the pair to a compareTo-style sign, then maps that sign
 * through the operator. Changes to either value notify this filter's listeners, but changing the
 * operator notifies none.
 */
package com.intuit.mobile.taxcaster.filter;

import com.intuit.mobile.analytics.datacapture.DataCapture;

public class ComparisonFilter extends AbstractFilter
{
	enum Operator
	{
		EQ, NE, GT, GE, LT, LE
	}
	
	private Value<Comparable> leftValue;
	private Operator operator;
	private Value<Comparable> rightValue;
	
	@Override
	public boolean evaluate()
	{
		boolean result = true;
		Comparable left = getLeftValue().get();
		Comparable right = getRightValue().get();
		int comparison;
		// Example: a null left and a right of 5 give -1, so LT and LE pass. Two nulls count as
		// equal, so EQ passes.
		if ( left != null && right != null )
		{
			comparison = left.compareTo(right);
		}
		else if ( left != null )
		{
			// left is not null, right is null
			comparison = 1;
		}
		else if ( right != null )
		{
			// left is null, right is not null
			comparison = -1;
		}
		else
		{
			// both left and right are null
			comparison = 0;
		}			
		// Only the sign of comparison is tested, so any compareTo magnitude gives the same result.
		switch ( getOperator() )
		{
		case EQ:
			result = comparison == 0;
			break;
		case NE:
			result = comparison != 0;
			break;
		case GT:
			result = comparison > 0;
			break;
		case GE:
			result = comparison >= 0;
			break;
		case LT:
			result = comparison < 0;
			break;
		case LE:
			result = comparison <= 0;
			break;
		// Any operator without a case is reported to DataCapture and rejected with an exception.
		default:
			DataCapture.trackError("RuntimeException");
			throw new RuntimeException("Unknown operator: " + getOperator());
		}
		return result;
	}

	public Value<Comparable> getLeftValue()
	{
		return leftValue;
	}

	public void setLeftValue(Value<Comparable> leftValue)
	{
		Value<Comparable> oldValue = this.leftValue;
		this.leftValue = leftValue;
		configureListeners(oldValue, leftValue);
	}

	public Value<Comparable> getRightValue()
	{
		return rightValue;
	}

	public void setRightValue(Value<Comparable> rightValue)
	{
		Value<Comparable> oldValue = this.rightValue;
		this.rightValue = rightValue;
		configureListeners(oldValue, rightValue);
	}

	public Operator getOperator()
	{
		return operator;
	}

	public void setOperator(Operator operator)
	{
		this.operator = operator;
	}
}
