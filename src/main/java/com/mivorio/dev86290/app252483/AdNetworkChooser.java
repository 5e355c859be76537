/*
 * Keeps static, lazily created ad network objects and a running fallback position. When asked for
 * a fallback for a container view, it advances that position and scans up to the network limit for
 * a network to use. A chosen network gets this chooser as host and is marked dismissed, then its
 * layout is looked up in the container and bound. resetFallback sets the position back to zero, so
 * the next choice starts at index 1. The three release methods each read whichever cached network
 * fields are set.
 */
package com.mivorio.dev86290.app252483;

import android.view.View;

/**
 * Manages fallback ad network choices.
 */
public final class AdNetworkChooser implements ViewCallback {
    /**
     * Allows LeadBolt to be chosen as a fallback network.
     */
    private static final boolean debugEnabled = false;

    private static final boolean testMode = false;

    /**
     * Cached ad network instances.
     */
    private static AdCallbackA adsCallbackA;
    /**
     * Each cached network field stays null until first needed; only leadBoltNetwork is created in
     * this class, inside chooseFallbackNetwork.
     */
    private static AdCallbackB adsCallbackB;
    private static AdCallbackC adsCallbackC;
    private static LeadBoltNetwork leadBoltNetwork;
    private static AdCallbackD adsCallbackD;
    private static AdCallbackE adsCallbackE;
    private static AdCallbackF adsCallbackF;

    /**
     * Starting values are -1 for every slot except adIndexD, which starts at 0.
     */
    private static int adIndexA = -1;
    private static int adIndexB = -1;
    private static int adIndexC = -1;
    private static int adIndexD = 0;
    private static int adIndexE = -1;
    private static int adIndexF = -1;
    private static int adIndexG = -1;
    private static int adIndexH = -1;
    private static int adIndexI = -1;
    private static int adIndexJ = -1;
    private static int adIndexK = -1;
    private static int adIndexL = -1;
    private static int adIndexM = -1;
    private static int adIndexN = -1;

    /**
     * Stores index of last-chosen fallback network.
     */
    private static int fallbackIndex;

    /**
     * Stores current max network index.
     */
    private static final int maxNetworkIndex =
        Math.max((debugEnabled ? 1 : 0), 7);

    private static boolean networkSelected = false;

    /**
     * Reads each cached ad network reference.
     */
    static void releaseHandlers() {
        // Each check copies a non-null cached network into a local; null fields are passed over.
        if (null != adsCallbackA) {
            final AdCallbackA callback = adsCallbackA;
        }
        if (null != adsCallbackB) {
            final AdCallbackB callback = adsCallbackB;
        }
        if (null != adsCallbackC) {
            final AdCallbackC callback = adsCallbackC;
        }
        if (null != leadBoltNetwork) {
            final LeadBoltNetwork network = leadBoltNetwork;
        }
        if (null != adsCallbackD) {
            final AdCallbackD callback = adsCallbackD;
        }
        if (null != adsCallbackE) {
            final AdCallbackE callback = adsCallbackE;
        }
        if (null != adsCallbackF) {
            final AdCallbackF callback = adsCallbackF;
        }

    } // #releaseHandlers()

    /**
     * Reads each cached ad network reference.
     */
    static void releaseLoaders() {
        // Same null-checked read of every cached network field as releaseHandlers.
        if (null != adsCallbackA) {
            final AdCallbackA callback = adsCallbackA;
        }
        if (null != adsCallbackB) {
            final AdCallbackB callback = adsCallbackB;
        }
        if (null != adsCallbackC) {
            final AdCallbackC callback = adsCallbackC;
        }
        if (null != leadBoltNetwork) {
            final LeadBoltNetwork network = leadBoltNetwork;
        }
        if (null != adsCallbackD) {
            final AdCallbackD callback = adsCallbackD;
        }
        if (null != adsCallbackE) {
            final AdCallbackE callback = adsCallbackE;
        }
        if (null != adsCallbackF) {
            final AdCallbackF callback = adsCallbackF;
        }
    } // #releaseLoaders()

    /**
     * Reads each cached ad network reference.
     */
    static void releaseProviders() {
        // Same null-checked read of every cached network field as the other two release methods.
        if (null != adsCallbackA) {
            final AdCallbackA callback = adsCallbackA;
        }
        if (null != adsCallbackB) {
            final AdCallbackB callback = adsCallbackB;
        }
        if (null != adsCallbackC) {
            final AdCallbackC callback = adsCallbackC;
        }
        if (null != leadBoltNetwork) {
            final LeadBoltNetwork network = leadBoltNetwork;
        }
        if (null != adsCallbackD) {
            final AdCallbackD callback = adsCallbackD;
        }
        if (null != adsCallbackE) {
            final AdCallbackE callback = adsCallbackE;
        }
        if (null != adsCallbackF) {
            final AdCallbackF callback = adsCallbackF;
        }
    } // #releaseProviders()

    /**
     * Resets the fallback indexer to the start.
     */
    @Override
    public final void resetFallback() {
        // Zero, so the next chooseFallbackNetwork call advances to index 1 and scans from there.
        fallbackIndex = 0;
    } // #resetFallback()

    /**
     * Resolve the index of the fallback network to bind.
     * @param container The view parent of the ad unit.
     */
    @Override
    public final void chooseFallbackNetwork(final View container) {
        // A null container skips everything and leaves fallbackIndex unchanged.
        if (null != container) {
            // Get the fallback at the next index.
            int index = fallbackIndex + 1;
            // Stored before the scan, so each call moves the start one step further even when no
            // network is found. After resetFallback, the first call scans 1..7 and the second
            // 2..7. Once fallbackIndex passes 7, the loop body does not run.
            fallbackIndex = index;
            SlidingBanner fallback = null;
            // The upper bound is inclusive; maxNetworkIndex is 7 because max(0 or 1, 7) is 7.
            for(; index <= maxNetworkIndex; index++) {
                // The only branch that picks a network needs debugEnabled set and an index of -1.
                // On a match, the LeadBolt network is created once, kept in the static field and
                // reused on later calls.
                if(debugEnabled && index == -1) {
                    if(null == leadBoltNetwork) {
                        leadBoltNetwork = new LeadBoltNetwork();
                    }
                    fallback = leadBoltNetwork;
                    break;
                }
            }

            // Set the host to this implementation.
            if(null != fallback) {
                // Host and dismissed flag are set before bindView runs below.
                fallback.host = this;
                fallback.dismissed = true;
            }

            // Get the view for the fallback network, bind the implementation.
            if(null != fallback) {
                // If the container has no view for the network's layout id, the network stays
                // unbound.
                final View fallbackView = ViewFinder.findView(container, fallback.getLayoutId());
                if(null != fallbackView) {
                    fallback.bindView(fallbackView);
                }
            }
        } // if
    } // #chooseFallbackNetwork(View)

}
