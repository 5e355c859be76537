package com.mivorio.dev86290.app252483;

/**
 * States for loading, expanding and saving, each with cancelled and error variants, plus UNKNOWN.
 */
public enum CacheState
{
	LOADING,
	FRESH,
	STALE,
	NOT_FOUND,
	EXPANDING,
	EXPANDED,
	SAVING,
	SAVED,
	CANCELLED_LOADING,
	CANCELLED_EXPANDING,
	CANCELLED_SAVING,
	ERROR_LOADING,
	ERROR_EXPANDING,
	ERROR_SAVING,
	UNKNOWN;
}
