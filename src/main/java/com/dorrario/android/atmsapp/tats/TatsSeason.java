/*
 * Holds the season start and end dates and an hour count parsed from text, with one instance
 * shared through a volatile static so every thread sees the latest one set.
 */
package com.dorrario.android.atmsapp.tats;

import com.dorrario.android.atmsapp.util.TimestampUtil;

public class TatsSeason
{
	private String seasonStartDate;
	private String seasonEndDate;
	private int hoursOld;
	private static volatile TatsSeason currentSeason;
	
	public static TatsSeason getSeason()
	{
		return TatsSeason.currentSeason;
	}
	
	public static void setSeason(final TatsSeason season)
	{
		TatsSeason.currentSeason = season;
	}
	
	public String getSeasonStartDate()
	{
		// Returns the stored text run through TimestampUtil.format, not the raw string.
		return TimestampUtil.format(this.seasonStartDate, true);
	}
	
	public void setSeasonStartDate(final String seasonStartDateString)
	{
		this.seasonStartDate = seasonStartDateString.trim();
	}
	
	public String getSeasonEndDate()
	{
		return TimestampUtil.format(this.seasonEndDate, true);
	}
	
	public void setSeasonEndDate(final String seasonEndDateString)
	{
		this.seasonEndDate = seasonEndDateString.trim();
	}
	
	public int getHoursOld()
	{
		return this.hoursOld;
	}
	
	public void setHoursOld(final String hoursOldString)
	{
		// Spaces are trimmed first; non-numeric text throws NumberFormatException.
		this.hoursOld = Integer.parseInt(hoursOldString.trim());
	}
}
