/*
 * Stand-in for the Google AdMob SDK (com.google.ads), which is not available here.
 * A request for one ad; it carries no targeting.
 */
package com.google.ads;

public class AdRequest {
}
