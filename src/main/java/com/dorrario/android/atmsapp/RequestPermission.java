/*
 * Gates the start of MainActivity on coarse location permission. Every completed path starts
 * MainActivity with the boolean extra "permissionGranted" and then finishes this activity. Below
 * API level 23 the permission counts as granted; otherwise it is checked. If it is missing, it is
 * requested asynchronously and onRequestPermissionsResult forwards the user's answer.
 */
package com.dorrario.android.atmsapp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

/**
 * Activity for requesting coarse location permission.
 * Starts the MainActivity via an intent once the permission request has been answered,
 * passing whether permission was granted.
 */
public class RequestPermission extends Activity
{
	/**
	 * Request code sent with the request and matched in onRequestPermissionsResult.
	 */
	private static final int ACCESS_COARSE_LOCATION = 0;
	/**
	 * Set once an answer is known; checkPermissions returns early when it is true.
	 */
	private boolean permissionGranted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coordinator_layout);
	} // onCreate()

	@Override
	protected void onStart()
	{
		super.onStart();
		// Runtime permission requests exist only from API level 23.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			permissionGranted = true;
			Intent myIntent = new Intent(RequestPermission.this, MainActivity.class);
			myIntent.putExtra("permissionGranted", permissionGranted);
			startActivity(myIntent);
			finish();
		}
		else
			checkPermissions();

	} // onStart()

	@RequiresApi(api = Build.VERSION_CODES.M)
	private void checkPermissions()
	{
		// Do not check permissions if they have already been granted to avoid duplicate permission requests
		if (permissionGranted == true) return;

		// Runs again on each onStart, for example after the permission dialog hides this activity.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
				PackageManager.PERMISSION_GRANTED)
		{
			permissionGranted = false;

			// Asynchronously request permission from user
			requestPermissions(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
					ACCESS_COARSE_LOCATION);
		}
		else
		{
			permissionGranted = true;
			Intent myIntent = new Intent(RequestPermission.this, MainActivity.class);
			myIntent.putExtra("permissionGranted", permissionGranted);
			startActivity(myIntent);
			finish();
		}
	} // checkPermissions()

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults)
	{
		switch (requestCode)
		{
			// Results for any other request code are ignored, and MainActivity is not started.
			case ACCESS_COARSE_LOCATION:
				// An empty result array, as when the request is interrupted, counts as a denial.
				if (grantResults.length > 0 && grantResults[0] ==
						PackageManager.PERMISSION_GRANTED)
				{
					permissionGranted = true;
					Intent myIntent = new Intent(RequestPermission.this, MainActivity.class);
					myIntent.putExtra("permissionGranted", permissionGranted);
					startActivity(myIntent);
					finish();
				}
				else
				{
					permissionGranted = false;
					Intent myIntent = new Intent(RequestPermission.this, MainActivity.class);
					myIntent.putExtra("permissionGranted", permissionGranted);
					startActivity(myIntent);
					finish();
				}
				break;
		}
	} // onRequestPermissionsResult()
} // RequestPermission
