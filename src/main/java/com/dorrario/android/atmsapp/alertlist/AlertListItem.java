package com.dorrario.android.atmsapp.alertlist;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.xml.DataUpdateListener;
import com.dorrario.android.atmsapp.xml.ManagedXMLDataConsumer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This is a base class for providing a "master" item in the alerts list view that provides access to
 * detail items (e.g. list of current alerts).  The class assumes there is a single icon, title and 
 * text associated with a group of detail items, which should be single instance group.  It also assumes
 * the existence of a broadcast Intent that updates all instances of a group, identified by the
 * getBroadcastUri() method.
 */
public abstract class AlertListItem {

    private int viewId;                 //the integer value of identity for the view item.
    private final int iconResource;     //the icon resource ID for the list item.
    private final String listItemTitle;
    private String listItemText; 
    private final String listItemCategory;
    private int itemTitleColorResource;
    private int itemTextColorResource;
    /**
     * Stays null until enableDataConsumer runs and is cleared again once the last user disables
     * it.
     */
    private ManagedXMLDataConsumer dataConsumer; //the data consumer (null until first use)
    /**
     * Shared by all items and keyed by consumer class name, so items of the same type share one
     * consumer. The concurrent map allows access from several threads.
     */
    private static Map<String, ManagedXMLDataConsumer> enabledConsumers = 
            new ConcurrentHashMap<String, ManagedXMLDataConsumer>();
    /**
     * IDs start at 1 and rise by one for each constructed item, across all subclasses.
     */
    private static int nextItemId = 1;
    protected final Context context;
    
    /**
     * Constructor.
     * @param context
     *      -the current Context.
     * @param iconResource
     *      -the icon resource to use for the item.
     * @param title
     *      -the resource ID of the list item title.
     * @param text
     *      -the resource ID of the list item text.
     * @param listItemCategoryResource
     *      -the resource ID of the list category this item is a member of.
     */
    public AlertListItem(Context context, int iconResource, int title, int text, int listItemCategoryResource) {
        Resources r = context.getResources();
        this.context = context;
        // The adapter uses this ID as the row view ID, which is how a clicked row is matched back
        // to its item.
        viewId = getNextItemId();
        this.iconResource = iconResource;
        listItemTitle = r.getString(title);
        // The text passed in is shown until updateItemCount replaces it with the real count.
        listItemText = r.getString(text);
        listItemCategory = r.getString(listItemCategoryResource);
    }

    /**
     * This returns the next item id for use in AlertListItem instances.  The ID is incremented
     * for each item requested.
     * @return --the next ID.
     */
    private static synchronized int getNextItemId() {
        // Synchronized because the counter is static, so two items built on different threads
        // never get the same ID.
        return nextItemId++;
    }
    
    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    public String getListItemTitle() {
        return listItemTitle;
    }
    
    /**
     * Returns the String name of the category this item is a member of.
     * @return
     */
    public String getListItemCategory(){
        return listItemCategory;
    }
    
    protected void setItemTitleColorResource(int colorResource) {
        itemTitleColorResource = colorResource;
    }

    /**
     * Returns the resource ID of the list item title color for this item.
     */
    public int getItemTitleColorResource() {
        return itemTitleColorResource;
    }

    /**
     * @return the listItemText
     */
    public String getListItemText() {
        return listItemText;
    }

    protected void setItemText(String text) {
        listItemText = text;
    }
    
    protected void setItemTextColorResource(int colorResource) {
        itemTextColorResource = colorResource;
    }

    /**
     * Returns the resource ID of the item text color for this item.
     */
    public int getItemTextColorResource() {
        return itemTextColorResource;
    }
    
    public int getIconResource() {
        return iconResource;
    }
    
    /**
     * Sets the color resource IDs of the title and text to the given value.
     * @param colorResource
     *      -the new color resource value.
     */
    protected void setTextColorResources(int colorResource) {
        setItemTitleColorResource(colorResource);
        setItemTextColorResource(colorResource);
    } 
    
    /**
     * Returns whether this alert list item is a "special" feature or a normal one.  If a 
     * "special" feature, the content description of the view can be set independent 
     * of the item title.  Otherwise, the default content description is the item title.  
     * Override this if necessary in the different implementations.
     * @return
     *      -false if normal, true if "special".
     */
    public boolean isSpecialFeature(){
        return false;
    }
    
    /**
     * Updates the item count and the color resource values.  This method uses the
     * getItemCount() method to get the current item count, and then sets the text
     * and color values accordingly.
     */
    public void updateItemCount() {
        // For example, 3 shows "3" in the default colour, 0 shows "none" in gray, and -1 shows the
        // loading text in gray.
        int count = getItemCount();
        
        if (count > 0) {
            //if count > 0, set the text and reset the color resources to the default value.
            setItemText(Integer.toString(count));
            // 0 means no colour resource, so the adapter falls back to the default list item
            // colour.
            setTextColorResources(0);
        }
        else if (count == 0) {
            //if count == 0, set the text to "none" and the color resource accordingly.
            setItemText(context.getString(R.string.none));
            setTextColorResources(R.color.gray_text);
        }
        else {
            //if count < 0, set the text to "loading..." and the color resource accordingly.
            setItemText(context.getString(R.string.loading));
            setTextColorResources(R.color.gray_text);            
        }
    }
    
    /**
     * This enables the data consumer instance to retrieve the information for this list item and 
     * store in local application persistent storage.  If the consumer has not been created it is
     * created.  Otherwise, an additional user is registered with the managed data consumer.  This
     * method also adds the listener that should be updated with data changes.
     * @param listener
     */
    public void enableDataConsumer(DataUpdateListener listener) {
        // Only the first call while this item has no consumer registers a use. Repeated calls do
        // nothing, which keeps enable and disable counts paired per item.
        if (null == dataConsumer) {
            dataConsumer = enabledConsumers.get(getDataConsumerClassName());
            //if a global reference already exists, use that.  Otherwise, create a new one
            //and register.
            if (null == dataConsumer) {
                dataConsumer = makeDataConsumer();
                enabledConsumers.put(getDataConsumerClassName(), dataConsumer);
                //add the listener only once upon creation
                dataConsumer.addListener(listener);
            }
            
            //enable exactly once
            dataConsumer.addUser(true);    
        }
    }
    
    /**
     * This disables the data consumer instance associated with this list item.  Whether the
     * consumer is deleted or not depends on the number of users registered.  This method
     * also removes the listener associated with this list item.
     * @param listener
     */
    public void disableDataConsumer(DataUpdateListener listener) {
        // Releases one use. Only when the remaining count is 0 is the listener removed and the
        // shared entry dropped.
        if (null != dataConsumer) {
            if (0 == dataConsumer.addUser(false)) {
                dataConsumer.removeListener(listener);
                //remove the global reference.
                enabledConsumers.remove(getDataConsumerClassName());
            }
            // Clearing the reference lets a later enable look up or create a consumer again and
            // register its use.
            dataConsumer = null;
        }
    }
    
    /**
     * Override this method to return the count of the alert type the item represents.
     * Return a 0 if there are none, or return a -1 if the actual count is unknown or 
     * the query to determine the count takes too long.
     */
    public abstract int getItemCount();

    /**
     * This returns the data consumer instance associated with this item.  It will 
     * return null if not created yet.
     */
    public ManagedXMLDataConsumer getDataConsumer() {
        return dataConsumer;
    }
    
    /**
     * This method returns a new instance of a ManagedXMLDataConsumer subclass, used
     * internally to manage the consumer instance.
     * @return the consumer instance.
     */
    protected abstract ManagedXMLDataConsumer makeDataConsumer();
    
    /**
     * This method returns the class name of the ManagedXMLDataConsumer subclass this AlertListItem
     * subclass uses.
     * @return 
     *      -the class name.
     */
    protected abstract String getDataConsumerClassName();
    
    /**
     * Returns the content URI of the broadcasts that update associated views.
     */
    public abstract Uri getBroadcastUri();
    
    
    public abstract int getSearchId();
}
