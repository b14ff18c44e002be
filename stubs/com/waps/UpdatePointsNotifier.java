/*
 * Stand-in for the Waps offer-wall SDK (com.waps), which is not available here.
 */
package com.waps;

public interface UpdatePointsNotifier {

	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
