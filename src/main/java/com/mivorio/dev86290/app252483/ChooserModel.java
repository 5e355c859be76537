package com.mivorio.dev86290.app252483;

/**
 * The share-target chooser whose targets a ResolverRanker orders.
 */
final class ChooserModel {
}
