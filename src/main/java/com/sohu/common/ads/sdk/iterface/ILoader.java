package com.sohu.common.ads.sdk.iterface;

/**
 * The entry to the ad SDK's requests, created by SdkFactory.createAdsLoader.
 */
public interface ILoader {
}
