// Stand-in for the ad service's full-screen ad (not rebuilt here): only its type is used.
package com.google.ads;

/**
 * No members here, unlike the SDK's class, which loads and shows full-screen ads.
 */
public class InterstitialAd {
}
