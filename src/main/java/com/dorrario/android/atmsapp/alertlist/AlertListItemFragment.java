/*
 * Shows one icon, title and text list row as a fragment. onCreateView inflates icon_list_item and
 * keeps references to the three child views, and the setters write to them afterwards. The setters
 * therefore work only after onCreateView has run, since the fields stay null before that. setCount
 * also needs getView() to be non-null.
 */
package com.dorrario.android.atmsapp.alertlist;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrario.android.atmsapp.R;

/**
 * This class contains code for the fragment that contains the alert list item.
 */
public class AlertListItemFragment extends Fragment {
    private TextView listItemTitle;
    private TextView listItemText;
    private ImageView icon;
    
    public AlertListItemFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the right layout for this list item
        // The last parameter, set to false, indicates that this view will not be attached to
        // the container immediately and will be attached programmatically later.
        View listItem = inflater.inflate(R.layout.icon_list_item, container, false);
        listItemTitle = (TextView) listItem.findViewById(R.id.listItemTitle);
        listItemText = (TextView) listItem.findViewById(R.id.listItemText);
        icon = (ImageView) listItem.findViewById(R.id.icon);
        
        return listItem;
    }

    public void setListItemTitle(String titleText) {
        listItemTitle.setText(titleText);
    }
    
    /**
     * colorId is a color resource id resolved through getResources, not a raw color value.
     */
    public void setListItemTitleColor(int colorId) {
        listItemTitle.setTextColor(getResources().getColor(colorId));
    }

    public void setListItemtText(String listItemText) {
        this.listItemText.setText(listItemText);
    }

    public void setItemTextColor(int colorId) {
        this.listItemText.setTextColor(getResources().getColor(colorId));
    }
    
    public void setTextColors(int colorId) {
        setListItemTitleColor(colorId);
        setItemTextColor(colorId);
    } 
    
    /**
     * For example, 3 gives "3", dark_text and a clickable row; 0 gives "None", gray and not
     * clickable; -1 gives the text "-1", gray and not clickable.
     */
    public void setCount(int count) {
        setListItemtText((0 == count) ? "None" : Integer.toString(count));
        
        if (count > 0) {
            setTextColors(R.color.dark_text);
            getView().setClickable(true);
        }
        else {
            setTextColors(R.color.gray_text);
            getView().setClickable(false);            
        }
    }
    
    public void setIconDrawable(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }
    
    /**
     * id is a drawable resource id, loaded and then passed on as a Drawable.
     */
    public void setIconResourceId(int id) {
        setIconDrawable(getResources().getDrawable(id));
    }
}
