/*
 * Adapts the shared RoadConditionsConsumer to the managed-consumer interface by forwarding name,
 * URL, timing, handler and refresh calls to the singleton. Listener calls are tied to the 0-3 hour
 * period's ordinal, and a use count decides when the singleton is registered with or removed from
 * XMLDataProvider.
 */
package com.dorrario.android.atmsapp.roadcondition;

import com.dorrario.android.atmsapp.xml.DataUpdateListener;
import com.dorrario.android.atmsapp.xml.ManagedXMLDataConsumer;
import com.dorrario.android.atmsapp.xml.XMLDataProvider;

import org.xml.sax.helpers.DefaultHandler;

public class RoadConditionsAlertListConsumer implements ManagedXMLDataConsumer {
	
	private RoadConditionsConsumer rcConsumer;
	private int useCount;
	
	public RoadConditionsAlertListConsumer() {
		rcConsumer = RoadConditionsConsumer.getInstance();
	}

	@Override
	public void asynchRefresh(String parameterStr) {
		rcConsumer.asynchRefresh(parameterStr);

	}

	@Override
	public String getName() {
		return rcConsumer.getName();
	}

	@Override
	public String getURL() {
		return rcConsumer.getURL();
	}

	@Override
	public int getRefreshInterval() {
		return rcConsumer.getRefreshInterval();
	}

	@Override
	public int getMaxCacheAge() {
		return rcConsumer.getMaxCacheAge();
	}

	@Override
	public DefaultHandler getHandler(String parameterStr) {
		return rcConsumer.getHandler(parameterStr);
	}

	@Override
	public void addListener(DataUpdateListener listener) {
		RoadConditionsConsumer.addListener(ForecastPeriod.HOURS_0_TO_3.ordinal(), listener);
	}

	@Override
	public void removeListener(DataUpdateListener listener) {
		RoadConditionsConsumer.removeListener(ForecastPeriod.HOURS_0_TO_3.ordinal(), listener);
	}

	@Override
	public int getUseCount() {
		return useCount;
	}

	@Override
	public int addUser(boolean use) {
		// Registers on the first user and unregisters when the last leaves. The calls true, true,
		// false, false give counts 1, 2, 1, 0, with one add and one remove. A release at count 0
		// keeps the count at 0 and removes nothing.
		if (use) {
			if (useCount == 0) {
				XMLDataProvider.getInstance().addConsumer(rcConsumer);
			}
			useCount++;
		} else {
			if (useCount == 1) {
				XMLDataProvider.getInstance().removeConsumer(rcConsumer);
			}
			if (useCount > 0) {
				useCount--;
			}
		}
		return useCount;
	}

}
