// Stand-in for the ad SDK's ad request: the SDK is not rebuilt here, and a request carries nothing.
package com.google.ads;

public class AdRequest {
}
