package com.mivorio.dev86290.app252483;

/**
 * Stages of a playlist load, save or build; a cancel or an error ends it early.
 */
enum TaskState
{
	PENDING,
	RUNNING,
	DONE,
	CANCELLED,
	ERROR
}
