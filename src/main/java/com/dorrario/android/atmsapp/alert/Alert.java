package com.dorrario.android.atmsapp.alert;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.dorrario.android.atmsapp.util.Base64;
import com.dorrario.android.atmsapp.util.HtmlUtil;

import java.io.FileOutputStream;
import java.util.List;

/** This class supports an alert notification item.
 * 
 */
public class Alert {
	private final static String LOGTAG = "atmsapp.Alert";
	
	//==== Instance data ===============================
	private CL_Alert alertData;
	private List<CL_AlertImage> alertImages;
	
	//==== Accessors ===================================
	/** @return CL_Alert containing the alert data */
	public CL_Alert getAlertData() {
		return alertData;
	}
	/** @param alertData CL_Alert yielding data for the alert */
	public void setAlertData(CL_Alert alertData) {
		this.alertData = alertData;
	}
	/** @return List of CL_AlerImage objects containing image data assoicated
	 * with the alert
	 */
	public List<CL_AlertImage> getAlertImages() {
		return alertImages;
	}
	/** @param alertImages List of CL_AlertImage objects containing image data
	 * associated with the alert
	 */
	public void setAlertImages(List<CL_AlertImage> alertImages) {
		this.alertImages = alertImages;
	}
	
	//==== Instance methods ============================	
	/** @return id code of the alert */
	public String getContentItemId() {
		// A null alertData gives a null ID, whereas title and subtitle fall back to "".
		if (alertData == null) {
			return null;
		} else {
			return alertData.getAlertID();
		}
	}
	
	/** @return String containing alert title or empty if none */
	public String getTitle() {
		if (alertData == null) {
			return "";
		} else {
			String s = alertData.getTitleHTML();
			// Null or empty HTML returns "" without calling HtmlUtil.
			if (s == null || s.length() == 0) {
				return "";
			} else {
				return HtmlUtil.plainTextFromHtml(s);
			}
		}
	}
	/** @return String containing alert subtitle or empty if none */
	public String getSubtitle() {
		if (alertData == null) {
			return "";
		} else {
			String s = alertData.getDescriptionHTML();
			if (s == null || s.length() == 0) {
				return "";
			} else {
				return HtmlUtil.plainTextFromHtml(s);
			}
		}
	}
	
	/** @return String containing HTML for alert images or empty if
	 * none.
	 * @param context Context from which HTML content is retrieved
	 * @param cssClass String class for image
	 */
	protected String getAlertImagesHTML(Context context, String cssClass) {
		// A null list and an empty list both give "". Null entries add nothing but still use up an
		// index, so file numbers can skip.
		if (alertImages == null) {
			return "";
		} else {
			StringBuilder sb = new StringBuilder();
			int pos = 0;
			for (CL_AlertImage alertImage : alertImages) {
				sb.append(getAlertImageHTML(context, pos++, alertImage, cssClass));
			}
			return sb.toString();
		}
	}
	
	/** @return String containing HTML for single alert image or
	 * empty if none.
	 * @param context Context from which HTML content is retrieved
	 * @param index Index into array of image CL_AlertImage items
	 * @param alertImage CL_AlertImage item for the specific alert
	 * @param cssClass String class for image
	 */
	private String getAlertImageHTML(Context context, int index, CL_AlertImage alertImage, String cssClass) {
		String s;
		
		if (alertImage == null) {
			return "";
		} else {
			//-- Save the image into a temporary file
			// Derive extension type from original file name
			String extension;			
			String imageFileName = alertImage.getFileName();
			if (imageFileName == null) {
				extension = "jpg";
			} else {
				// Examples: "Map.PNG" gives "png"; "photo." or a name with no dot gives "jpg".
				int extPos = imageFileName.lastIndexOf(".");
				if (extPos < 0 || extPos >= imageFileName.length()) {
					extension = "jpg";
				} else {
					extension = imageFileName.substring(extPos + 1);
					if (extension.length() == 0) {
						extension = "jpg";
					} else {
						extension = extension.toLowerCase();
					}
				}
			}
			
			// The name depends only on index and extension, so each alert rendered reuses the same
			// files. For example, index 2 of "a.gif" always gives "TempAlertImage2.gif".
			String imageFileFullName = "TempAlertImage" + Integer.toString(index) + "." + extension;
		 	s = alertImage.getUploadedImageEncodedString();
		 	// Missing image data returns "" before any file is written.
		 	if (s == null || s.length() == 0) {
		 		return "";
		 	}
		 	
			try {
				byte[] b= Base64.decode(s);
				// MODE_PRIVATE writes to app-internal storage and replaces any existing file with
				// this name. The stream is closed even when the write fails.
				try (FileOutputStream fos = context.openFileOutput(imageFileFullName, Context.MODE_PRIVATE)) {
					fos.write(b);
				}
			} catch (Exception e) {
				// A decode or write failure drops only this image; the other images are still
				// rendered.
				Log.e(LOGTAG, "Exception thrown while writing image file", e);
				return "";
			}
			
			//-- Build image HTML
			String uri = Uri.fromFile(context.getFileStreamPath(imageFileFullName)).toString();
			StringBuilder sb = new StringBuilder();
			sb.append("<div class=\"" + cssClass + "\">");
			sb.append("<p class=\"emergencyAlertImageCaption\"><a href=\"" + uri + "\">View full size image</a></p>");
			sb.append("<img class=\"" + cssClass + "\" alt=\"Image\" src=\"" + uri + "\" />");
			sb.append("</div>");
			s = sb.toString();
		 	
		 	return s;
		}
	}
}
