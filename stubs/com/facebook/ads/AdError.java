// Stand-in for com.facebook.ads.AdError of the Audience Network SDK, an ad service that is not rebuilt
// here (and no registry reachable here serves the SDK). Only the type the listener callbacks name.
package com.facebook.ads;

public class AdError {
}
