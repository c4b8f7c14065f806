/*
 * Stand-in for the Avocarrot ad SDK, which can't be had: the error an ad request reports.
 */
package com.avocarrot.androidsdk;

public class AdError {
}
