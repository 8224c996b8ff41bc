/*
 * Holds two fixed string constants, one a version label and one a bundle label.
 */
package com.tordevel.sohutv.mzmonitor;

final class MZSdkVersion
{
    public static final String MZ_ANDROID_SDK_VERSION_STRING = "a3.4";
    public static final String MZ_ANDROID_SDK_MIGRAION_BUNDLE = "MZSDK:20150128";
}
