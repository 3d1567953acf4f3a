package com.dorrario.android.atmsapp.xml;

/**
 * A consumer whose provider registration is reference-counted through addUser, alongside
 * registration driven by its listeners.
 */
public interface ManagedXMLDataConsumer extends XMLDataConsumer {

	int getUseCount();
	
	/**
	 * Increments the usage counter when dependencyInjected is true; 
	 * decrements usage counter otherwise.
	 * @param dependencyInjected True if the request is from the dependency injector
	 * @return Use counter after modifying
	 */
	int addUser(boolean dependencyInjected);

	/**
	 * Adds a listener to the list of objects that will be notified when new XML data is available
	 * @param listener The object to notify
	 */
	void addListener(DataUpdateListener listener);
	/**
	 * Removes a listener from the list of objects that will be notified when new XML data is available.
	 * @param listener The object to stop receiving update notifications
	 */
	void removeListener(DataUpdateListener listener);
}
