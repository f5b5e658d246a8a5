// Stand-in for the AdMob SDK (not rebuilt): the type of an ad that its listener is told about.
package com.google.ads;

public interface Ad {
}
