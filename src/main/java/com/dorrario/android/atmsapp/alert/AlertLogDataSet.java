/*
 * Holds a list of CL_AlertLog records, set and read as a whole through a getter and setter.
 */
package com.dorrario.android.atmsapp.alert;

import java.util.List;

public class AlertLogDataSet {

    private List<CL_AlertLog> alertLogs;

    public AlertLogDataSet() {

    }

    public List<CL_AlertLog> getAlertLogs() {
        return alertLogs;
    }

    public void setAlertLogs(List<CL_AlertLog> alertLogs) {
        this.alertLogs = alertLogs;
    }
}
