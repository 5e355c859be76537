package com.mivorio.dev86290.app252483;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses the episode dates of the track data, RFC 822 dates as in RSS pubDate
 * ("Tue, 02 Dec 2025 10:00:00 +0000"). Returns null for a date it cannot read.
 */
final class DateParser
{
	static Date parse(String date)
	{
		try
		{
			return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(date);
		}
		catch (ParseException exception)
		{
			return null;
		}
	}
}
