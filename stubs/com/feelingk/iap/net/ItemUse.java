/*
 * Stand-in for the feelingk IAP SDK (com.feelingk.iap), which is not available here.
 * Passed to IAPLib.OnClientListener; the stand-in never makes one, so it holds nothing.
 */
package com.feelingk.iap.net;

public class ItemUse {
}
