/*
 * Static helpers that read the Context's display metrics, configuration and ConnectivityManager
 * for dp and pixel conversion, screen size, orientation, and Wi-Fi or mobile connectivity.
 */
package net.elleria.camilibrary;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CLDevice {
	
	// method
	static public int dpToPixel(Context c, int dp) {
		// Adding 0.5 before truncation rounds to the nearest pixel for non-negative values: at
		// density 1.5, 3dp gives 4.5 + 0.5 = 5 pixels.
		return (int) (dp * c.getResources().getDisplayMetrics().density + 0.5f);
	}
	
	static public int pixelToDp(Context c, int pixel) {
		return (int) (pixel / c.getResources().getDisplayMetrics().density + 0.5f);
	}
	
	static public int getScreenWidth(Context c){
		return c.getResources().getDisplayMetrics().widthPixels;
	}
	
	static public int getScreenHeight(Context c){
		return c.getResources().getDisplayMetrics().heightPixels;
	}
	
	static public boolean isPortrait(Context c){
		return c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	
	static public boolean isLandscape(Context c){
		return c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	static public boolean isConnectedWifi(Context c){
        ConnectivityManager cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // getNetworkInfo yields null when the device has no such network type, which counts as not
        // connected.
        return ni != null && ni.isConnected();
	}
	
	static public boolean isConnectedMobile(Context c){
        ConnectivityManager cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return ni != null && ni.isConnected();
	}
	
	static public boolean isConnectedNetwork(Context c){
		// Other transports such as Ethernet are not checked, so they count as offline here.
		return isConnectedWifi(c) || isConnectedMobile(c);
	}
}
