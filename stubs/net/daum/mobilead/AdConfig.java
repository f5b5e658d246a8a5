// Stand-in for the Daum ad SDK (not rebuilt): takes the client id and does nothing with it.
package net.daum.mobilead;

public class AdConfig {
	public static void setClientId(String clientId) {
	}
}
