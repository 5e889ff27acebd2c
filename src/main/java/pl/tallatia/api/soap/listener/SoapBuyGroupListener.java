/*
 * Two callbacks return a boolean computed from a BuySoapEngineResponse, and onTaskEnd receives the
 * whole list of SoapBuyGroupTaskElement tasks.
 */
package pl.tallatia.api.soap.listener;

import java.util.ArrayList;

import pl.tallatia.api.soap.BuySoapEngineResponse;
import pl.tallatia.api.soap.task.SoapBuyGroupTaskElement;

public interface SoapBuyGroupListener {

	boolean onTaskForceStatus(BuySoapEngineResponse response);

	void onTaskStart();

	boolean onTaskBreakStatus(BuySoapEngineResponse response);

	void onTaskEnd(ArrayList<SoapBuyGroupTaskElement> tasks);

}
