/*
 * Common contract for statistic periods: whether a period needs premium, and its display text.
 */
package com.nornetia.model.statistic;

public interface StatPeriod {

    public boolean withPremium();

    public String toString();
}
