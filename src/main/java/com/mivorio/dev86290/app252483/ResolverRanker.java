/*
 * Ranks chooser entries by usage history. Each entry's weight is reset, then each history record
 * adds its weight to the entry with the same package, with newer records counting more. The list
 * is then sorted by the entries' own ordering.
 */
package com.mivorio.dev86290.app252483;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ResolverRanker implements EntrySorter
{
	final ChooserModel owner;
	/**
	 * Package-to-entry index reused across sorts and cleared each time; a later entry with the
	 * same package replaces an earlier one.
	 */
	private final Map scoresByPackage;

	ResolverRanker(ChooserModel owner)
	{
		this.owner = owner;
		scoresByPackage = new HashMap<String, ResolveEntry>();
	}

	@Override
	public final void sort(List targetList, List preferenceList)
	{
		Map scores = scoresByPackage;
		scores.clear();
		int size = targetList.size();
		for (int index = 0; index < size; index++)
		{
			ResolveEntry item = (ResolveEntry) targetList.get(index);
			item.weight = 0.0F;
			scores.put(item.resolveInfo.activityInfo.packageName, item);
		}
		// Walk the history from the newest record; each older match counts 0.95 times less
		int index = preferenceList.size() - 1;
		float weight = 1.0F;
		while (index >= 0)
		{
			HistoryRecord entry = (HistoryRecord) preferenceList.get(index);
			ResolveEntry item = (ResolveEntry) scores.get(entry.activity.getPackageName());
			if (item != null)
			{
				float previous = item.weight;
				item.weight = entry.weight * weight + previous;
				// The decay advances only on matches. Example: two matching records of weight 1.0
				// give 1.0 + 0.95 = 1.95.
				weight = weight * 0.95F;
			}
			--index;
		}
		Collections.sort(targetList);
	}
}
