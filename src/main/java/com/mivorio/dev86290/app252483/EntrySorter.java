package com.mivorio.dev86290.app252483;

import java.util.List;

/**
 * Orders chooser targets (ResolveEntry) using the choice history (HistoryRecord).
 */
interface EntrySorter {
    void sort(List targets, List history);
}
