package com.mivorio.dev86290.app252483;

import android.content.pm.ResolveInfo;

/**
 * A chooser target with its ranking weight; sorts highest weight first.
 */
public final class ResolveEntry implements Comparable<ResolveEntry> {
    public ResolveInfo resolveInfo;
    public float weight;

    @Override
    public int compareTo(ResolveEntry other) {
        return Float.compare(other.weight, weight);
    }
}
