package com.mivorio.dev86290.app252483;

import android.content.ComponentName;

/**
 * One past choice of a chooser target, with its weight.
 */
public final class HistoryRecord {
    public ComponentName activity;
    public float weight;
}
