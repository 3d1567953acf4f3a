/*
 * Declares an empty class with no fields or methods.
 */
package com.dorrario.android.atmsapp.roadcondition;

public class PeriodicRoadConditionsAlertListItem {

}
