package com.dorrario.android.atmsapp.map.layergroups;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.map.LegendEntry;

import java.util.List;

/**
 * Adapter that shows legend entries as a color swatch followed by a description.
 */
public class LegendAdapter extends BaseAdapter {

    /**
     * The list is kept by reference, not copied. Changes made by the caller show after
     * notifyDataSetChanged.
     */
    private List<LegendEntry> sourceData;
    private Context context;

    public LegendAdapter(final Context context, final List<LegendEntry> sourceData) {
        this.context = context;
        this.sourceData = sourceData;
    }

    @Override
    public int getCount() {
        return sourceData.size();
    }

    /**
     * Returns the description text, not the LegendEntry itself.
     */
    @Override
    public Object getItem(final int position) {
        return sourceData.get(position).getDescription();
    }

    /**
     * Returns a row view for the specified position.
     */
    @Override
    public View getView(final int position, final View convertView,
                        final ViewGroup parent) {
        final LegendEntry entry = sourceData.get(position);

        // Create a color swatch...
        final View rowView;
        // A new row is built with the entry's color and text. A recycled convertView gets them
        // set on its swatch and text views.
        if (convertView == null) {
            final ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
            drawable.setAlpha(255);
            // 30 by 30 pixels before padding, not density-scaled.
            drawable.setIntrinsicHeight(30);
            drawable.setIntrinsicWidth(30);
            drawable.setPadding(5, 5, 5, 5);

            // Create and add imageView...
            final ImageView imageView = new ImageView(this.context);
            imageView.setImageDrawable(drawable);
            // SRC mode replaces the oval's own color with the entry color.
            imageView.setColorFilter(entry.getColor(), PorterDuff.Mode.SRC);
            // With weights 3 and 4 in a horizontal row, spare width is split 3:4 between swatch
            // and text.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 3f));
            imageView.setPadding(5, 5, 5, 5);
            Log.d("LegendAdapter", "Created image legend entry: " + entry.getDescription());

            // ...Create and add a TextView for the legend item.
            final String legendText = entry.getDescription();
            final TextView textView = new TextView(this.context);
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 4f));
            textView.setTextColor(context.getResources().getColor(R.color.settings_text));
            textView.setText(legendText);
            textView.setPadding(5, 5, 5, 5);
            textView.setGravity(Gravity.LEFT);
            Log.d("LegendAdapter", "Created text legend entry: " + legendText);

            // Create the complete row to hold the image and text. This is the layout
            // that will be repeated for each row in the ListView...
            final LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setPadding(5, 5, 5, 10);
            layout.addView(imageView);
            layout.addView(textView);
            rowView = layout;
        } else {
            rowView = convertView;
            ((ImageView) ((LinearLayout) rowView).getChildAt(0)).setColorFilter(entry.getColor(), PorterDuff.Mode.SRC);
            ((TextView) ((LinearLayout) rowView).getChildAt(1)).setText(entry.getDescription());
        }
        return rowView;
    }

    /**
     * Always false, even for an empty list, so a ListView never shows its empty view for this
     * adapter.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void registerDataSetObserver(final DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(final DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public int getItemViewType(final int position) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
