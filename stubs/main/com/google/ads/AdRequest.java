// Stand-in for the ad service's ad request (not rebuilt here): it asks for nothing.
package com.google.ads;

/**
 * Empty here, unlike the ad SDK's request, which carries targeting options.
 */
public class AdRequest {
}
