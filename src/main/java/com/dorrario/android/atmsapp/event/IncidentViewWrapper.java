/*
 * Wraps one incident row view and looks up its description, direction and impact TextViews on
 * first use. Each is kept in a field, so later calls skip findViewById.
 */
package com.dorrario.android.atmsapp.event;

import android.view.View;
import android.widget.TextView;

import com.dorrario.android.atmsapp.R;

public class IncidentViewWrapper {
    private TextView description = null;
    private TextView direction = null;
    private TextView impact = null;

    private View base;

    public IncidentViewWrapper(View base) {
        this.base = base;
    }

    public TextView getDescription() {
        if (description == null) {
            // findViewById returns null when the id is absent, so in that case the lookup is
            // repeated on every call.
            description = (TextView) base.findViewById(R.id.incident_description);
        }
        return description;
    }

    public TextView getDirection() {
        if (direction == null) {
            direction = (TextView) base.findViewById(R.id.incident_direction);
        }
        return direction;
    }

    public TextView getImpact() {
        if (impact == null) {
            impact = (TextView) base.findViewById(R.id.incident_impact);
        }
        return impact;
    }
}
