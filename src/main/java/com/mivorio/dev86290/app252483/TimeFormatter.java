package com.mivorio.dev86290.app252483;

/**
 * Formats playback times ("m:ss", or "h:mm:ss" from one hour on) and download sizes for the
 * screens' labels.
 */
final class TimeFormatter
{
	/** A position or duration in milliseconds. */
	static String formatMillis(int millis)
	{
		return formatSeconds(millis / 1000);
	}

	static String formatSeconds(int seconds)
	{
		int hours = seconds / 3600;
		if (hours > 0)
			return String.format("%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}

	/** Bytes done and total bytes, each formatted as a size, put into format ("%1$s of %2$s"). */
	static String formatProgress(long done, long total, String format)
	{
		return String.format(format, formatSize(done, "%.1f %s"), formatSize(total, "%.1f %s"));
	}

	/** A byte count as a number and a unit (B, KB, MB, GB) put into format, e.g. "%.1f %s". */
	static String formatSize(long bytes, String format)
	{
		String[] units = { "B", "KB", "MB", "GB" };
		double size = bytes;
		int unit = 0;
		while (size >= 1024 && unit < units.length - 1)
		{
			size /= 1024;
			unit++;
		}
		return String.format(format, size, units[unit]);
	}

	/** A byte count in kilobytes, so that done and total share one unit within a progress bar's int. */
	static int toProgressValue(long bytes)
	{
		return (int)(bytes / 1024);
	}
}
