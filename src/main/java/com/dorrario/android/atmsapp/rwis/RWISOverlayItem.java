/*
 * Builds a map marker for one RWIS placemark. The snippet summarises wind and air temperature.
 * makeIcon, called separately after construction, paints either a calm symbol or a wind barb
 * rotated to the wind direction, then overlays a boxed temperature label.
 */
package com.dorrario.android.atmsapp.rwis;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.google.android.gms.maps.model.LatLng;
import com.dorrario.android.atmsapp.marker.BaseMarkerOptions;

public class RWISOverlayItem extends BaseMarkerOptions {
	private static final int CALM_INNER_RADIUS = 4;
	private static final int CALM_OUTER_RADIUS = 8;
	private static final int BOX_HALF_HEIGHT = 10;
	private static final int BOX_HEIGHT = 2 * BOX_HALF_HEIGHT;
	private static final int BOX_HALF_WIDTH = 13;
	private static final int BOX_WIDTH = 2 * BOX_HALF_WIDTH;
	private static final int FLAG_STRIDE = 5;
	private static final float POLE_LENGTH = 50;
	private static final int BULB_RADIUS = 4;
	/**
	 * The barb is drawn around the centre (70,70) of a 140-pixel square bitmap.
	 */
	private static final int BARB_RADIUS = 70;
	private static final int BARB_WIDTH = BARB_RADIUS * 2;
	/**
	 * Speed and gust both 0 give "Wind Calm", and equal values give one speed, as in "Wind
	 * <direction> 10 MPH". Otherwise a range is shown, so speed 10 with gust 15 gives "10-15 MPH".
	 */
	private static String getSnippet(RWISPlacemark placemark) {
		StringBuilder description = new StringBuilder();
		if(placemark.getWindSpeed() == 0 && placemark.getWindGust() == 0)
			description.append("Wind Calm");
		else if(placemark.getWindSpeed() == placemark.getWindGust()){
			description.append("Wind ");
			description.append(placemark.getWindDirection());
			description.append(' ');
			description.append(placemark.getWindSpeed());
			description.append(" MPH");
		}else {
			description.append("Wind ");
			description.append(placemark.getWindDirection());
			description.append(' ');
			description.append(placemark.getWindSpeed());
			description.append('-');
			description.append(placemark.getWindGust());
			description.append(" MPH");
		}
		// "N/A" is appended as is; any other value gets a degree sign and F, so "34" becomes
		// "34°F".
		if(placemark.getAirTemperature().equalsIgnoreCase("N/A")) {
			description.append(' ');
			description.append(placemark.getAirTemperature());
		}else {
			description.append(' ');
			description.append(placemark.getAirTemperature());
			description.append((char)0x00B0);
			description.append('F');		
		}		
		return (description.toString());
	}

	private RWISPlacemark placemark;
	
	public RWISOverlayItem(RWISPlacemark placemark) {
        super(new LatLng(placemark.getRealLatitude(), placemark.getRealLongitude()),
                placemark.getDisplayName(), getSnippet(placemark));
        this.placemark = placemark;
	}

	/**
	 * Get the RWIS placemark associated with this item.
	 *
	 * @return The RWIS placemark.
     */
	public RWISPlacemark getPlacemark() {
		return placemark;
	}

	public void makeIcon() {
		final Bitmap bitmapImage;
		final Canvas canvas;
		// Only wind speed picks the calm image, so speed 0 with a nonzero gust draws calm circles
		// while the snippet shows a range.
		if(placemark.getWindSpeed() == 0) {
			bitmapImage = Bitmap.createBitmap(CALM_OUTER_RADIUS * 2, CALM_OUTER_RADIUS * 2, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmapImage);
			drawCalmImage(canvas);
		}else {
			bitmapImage = Bitmap.createBitmap(BARB_WIDTH, BARB_WIDTH, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmapImage);
			drawWindBarb(canvas);
		}
		// The temperature box is painted last, so it sits over the top-left corner of either
		// image.
		addAirTemperature(canvas);
		setIcon(bitmapImage);
	}
	
    private void drawCalmImage(Canvas canvas) {
		Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setARGB(255, 0, 0, 255);
		p.setStrokeWidth(2.0f);
		p.setStrokeCap(Paint.Cap.BUTT);
        canvas.drawCircle(CALM_OUTER_RADIUS, CALM_OUTER_RADIUS, CALM_INNER_RADIUS, p);
        canvas.drawCircle(CALM_OUTER_RADIUS, CALM_OUTER_RADIUS, CALM_OUTER_RADIUS, p);
    }

    private void drawWindBarb(Canvas canvas) {
		Paint p = new Paint();
		p.setARGB(255, 0, 0, 255);
		p.setStrokeWidth(4.0f);
		p.setStyle(Paint.Style.FILL);
		p.setStrokeCap(Paint.Cap.BUTT);
        // Barbs go on a separate upright bitmap so the whole drawing can be rotated in one step
        // before being copied onto canvas.
        Bitmap bitmapImage = Bitmap.createBitmap(BARB_WIDTH, BARB_WIDTH, Bitmap.Config.ARGB_8888);
        Canvas barbCanvas = new Canvas(bitmapImage);
		int windSpeed = placemark.getWindSpeed();
        barbCanvas.drawCircle(BARB_RADIUS, BARB_RADIUS, BULB_RADIUS, p);
		p.setStrokeWidth(2.0f);
        // yPos is the distance up the pole from the centre; it starts at the tip, 50, and each
        // barb moves it 5 towards the centre.
        float yPos = POLE_LENGTH;

		/* Draw a pennant for each 50, a flag for each 10 and a half flag
		 * for any remaining wind speed.
		 */
		boolean barbsDrawn = false;
		addFlagPoll(barbCanvas, p);
		// Thresholds round to the nearest 5. Speed 65 draws a pennant at 47 (after the shift of
		// 3), which leaves 15 with yPos 42. A flag at 42 then leaves 5 with yPos 37, and a half
		// flag is drawn at 37. Speed 8 gives one flag and ends at -2, so no half flag follows.
		while(windSpeed >= 47.5) {
			addPennant(barbCanvas, yPos-=3, p);
			windSpeed -= 50;
			yPos -= 5;
			barbsDrawn = true;
		}
		while(windSpeed >= 7.5) {
			addFlag(barbCanvas, yPos, p);
			windSpeed -= 10;
			yPos -= 5;
			barbsDrawn = true;
		}
		if(windSpeed > 0) {
			/* A lone half flag is set in from the end of the pole. */
			addHalfFlag(barbCanvas, (barbsDrawn)?yPos:(yPos-=7.5f), p);
		}

        // Rotation is clockwise on screen. Angles that aren't a multiple of 90 give a larger
        // bounding bitmap, so it is offset by half its size to keep its centre at (70,70).
        int windDirection = placemark.getWindDirectionDegrees() % 360;
        Matrix rotMatrix = new Matrix();
        rotMatrix.postRotate(windDirection);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmapImage, 0, 0, BARB_WIDTH, BARB_WIDTH, rotMatrix, true);
		canvas.drawBitmap(rotatedBitmap, BARB_RADIUS - (rotatedBitmap.getWidth()/2), BARB_RADIUS - (rotatedBitmap.getHeight()/2), p);
    }
	
	private void addAirTemperature(Canvas canvas) {
		Paint p = new Paint();
		p.setARGB(255, 0, 0, 255);
		p.setStrokeWidth(4.0f);
		p.setStyle(Paint.Style.FILL);
		p.setStrokeCap(Paint.Cap.BUTT);
		p.setStyle(Paint.Style.FILL);
		p.setARGB(255, 255, 255, 255);
		// The box spans 3 to 23 on both axes, and the text is centred on x 10 with baseline 17.
		float left = 3;
		float top = 3;
		float right = 23;
		float bottom = right;
		canvas.drawRect(left, top, right, bottom, p);
		p.setStyle(Paint.Style.STROKE);
		p.setARGB(255, 0, 0, 255);
		p.setStrokeWidth(2.0f);
		canvas.drawRect(left, top, right, bottom, p);
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setTextSize(14);
		p.setTextAlign(Paint.Align.CENTER);
		p.setStrokeWidth(1.0f);
		canvas.drawText(placemark.getAirTemperature(), 10, 17, p);
	}
	 
   private void addFlagPoll(Canvas canvas, Paint p) {
		canvas.drawLine(BARB_RADIUS, BARB_RADIUS, BARB_RADIUS, BARB_RADIUS - POLE_LENGTH, p);
	}

    /**
     * Outlines a triangle from the pole at ypoint out to (90, ypoint-12), back to the pole 16
     * higher, then down the pole to close it.
     */
    private void addPennant(Canvas canvas, float ybase, Paint p) {
		final float xEnd = BARB_RADIUS + FLAG_STRIDE * 4;
		final float ypoint = BARB_RADIUS - ybase;
		canvas.drawLine(BARB_RADIUS, ypoint, xEnd, ypoint - 12, p);
		final float yflag = ypoint - 16;
		canvas.drawLine(xEnd, ypoint - 12, BARB_RADIUS, yflag, p);
		canvas.drawLine(BARB_RADIUS, yflag, BARB_RADIUS, ypoint, p);
	}
	
   private void addFlag(Canvas canvas, float ybase, Paint p) {
		final float ypoint = BARB_RADIUS - ybase;
		canvas.drawLine(BARB_RADIUS, ypoint, BARB_RADIUS + FLAG_STRIDE * 4, ypoint - 12, p);
	}

    /**
     * Half the length and rise of a full flag, ending at (80, ypoint-6).
     */
    private void addHalfFlag(Canvas canvas, float ybase, Paint p) {
		final float ypoint = BARB_RADIUS - ybase;
		canvas.drawLine(BARB_RADIUS, ypoint, BARB_RADIUS + FLAG_STRIDE * 2, ypoint - 6, p);
	}
}
