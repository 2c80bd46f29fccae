/*
 * Stand-in for the Unity Ads SDK, an ad service that is not available here. No ad is ever ready,
 * so of these calls only onUnityAdsFinish (with ERROR, from UnityAds.show) is ever made.
 */
package com.unity3d.ads;

/**
 * Stand-in for the listener the Unity Ads SDK reports ad events to.
 */
public interface IUnityAdsListener {

    /**
     * An ad is ready for the placement.
     *
     * @param placementId the placement id
     */
    void onUnityAdsReady(String placementId);

    /**
     * An ad started showing.
     *
     * @param placementId the placement id
     */
    void onUnityAdsStart(String placementId);

    /**
     * An ad ended.
     *
     * @param placementId the placement id
     * @param result      how it ended
     */
    void onUnityAdsFinish(String placementId, UnityAds.FinishState result);

    /**
     * The ad service failed.
     *
     * @param error   the error
     * @param message the message
     */
    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
