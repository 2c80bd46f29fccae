/*
 * Stand-in for the Unity Ads SDK, an ad service that is not available here. It has only the
 * members the app calls, and no ad is ever ready: isReady is always false, and show reports the ad
 * finished with ERROR.
 */
package com.unity3d.ads;

import android.app.Activity;

/**
 * Stand-in for the Unity Ads entry point. No ad is ever ready.
 */
public class UnityAds {

    /**
     * How a shown ad ended.
     */
    public enum FinishState {
        COMPLETED,
        SKIPPED,
        ERROR
    }

    /**
     * Why the ad service failed.
     */
    public enum UnityAdsError {
        NOT_INITIALIZED,
        SHOW_ERROR
    }

    private static IUnityAdsListener listener;

    /**
     * Keeps the listener; no ad is loaded, so the listener never hears that one is ready.
     *
     * @param activity the activity
     * @param gameId   the game id
     * @param listener the listener
     * @param testMode whether test ads are asked for
     */
    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener, boolean testMode) {
        // The activity, game id and test mode are ignored here, whereas Unity Ads uses the game id
        // to start the SDK and load ads.
        UnityAds.listener = listener;
    }

    /**
     * Whether an ad is ready for the placement: never.
     *
     * @param placementId the placement id
     * @return false
     */
    public static boolean isReady(String placementId) {
        return false;
    }

    /**
     * Shows nothing and tells the kept listener, if any, that the ad finished with ERROR.
     *
     * @param activity    the activity
     * @param placementId the placement id
     */
    public static void show(Activity activity, String placementId) {
        if (listener != null) {
            listener.onUnityAdsFinish(placementId, FinishState.ERROR);
        }
    }
}
