/*
 * Answers network questions for the app through Android's ConnectivityManager: whether the active
 * network is up, whether Wi-Fi or mobile is connected, and which type is active. It also runs a
 * real reachability test that sends HTTP requests to a fixed list of sites. The instance checks
 * use the App passed to the constructor as their Context, while the status methods take a Context
 * argument. checkGlobalNetworkAccessibility goes through hasConnection for every URL, so with no
 * active network it returns false without sending any request.
 */
package org.pritetix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.pritetix.app.App;

public class ConnectivityInfoUtil
{
	private static final String logTag = App.class.getSimpleName();

	/**
	 * The NETWORK_STATUS_* constants carry the same numbers as the TYPE_* fields below, and
	 * getConnectivityStatusString maps one set onto the other.
	 */
	public final static int NETWORK_STATUS_NOT_CONNECTED = 0;
	public final static int NETWORK_STATUS_MOBILE = 2;
	public final static int NETWORK_STAUS_WIFI = 1;

	public static int TYPE_WIFI = 1;
	public static int TYPE_MOBILE = 2;
	public static int TYPE_NOT_CONNECTED = 0;

	private App app;

	private final String[] checkUrls = 
			new String[]{
				"http://www.google.com",	// Worldwide
				"http://www.taobao.com",	// China
				"http://www.yandex.ru",		// Russia
				"http://vk.com",			// Russia / Belorussia / Ukraine. Also popular in other places
				"http://www.belarus.by",	// Belorussia
				"http://pyongyang.news-site.net", // North Korea
				"http://www.kcna.kp",		// North Korea
				"http://www.kiss.uz",		// Uzbekistan
				"http://www.cubana.cu",		// Cuba
				"http://www.ebc.et",		// Ethiopia,
				"http://www.souq.sa",		// Saudi Arabia
				"http://www.almirsad.sd",	// Sudan
				"http://www.alwatan.sy",	// Syria
				"http://www.zbird.tm"		// Turkmenistan
				};


	public ConnectivityInfoUtil(App app){
		super();
		this.app = app;
	}
	

	/**
	 * Counts a network that is still connecting as online, unlike hasConnection, which requires
	 * isConnected.
	 */
	public static boolean isOnlineOrConnecting(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnectedOrConnecting());
	}
	
	private ConnectivityManager getConnectivityManager(){
		return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	public boolean hasConnection() {
	    ConnectivityManager cm      = getConnectivityManager();
	    final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return isNetworkConnected(networkInfo);
	}

	public boolean isWifiOn() {
		return isConnectionOn(ConnectivityManager.TYPE_WIFI);
	}
	
	public boolean isMobileOn() {
		return isConnectionOn(ConnectivityManager.TYPE_MOBILE);
	}
	
	public boolean isConnectionOn(int connectivityType){
	    ConnectivityManager cm   = getConnectivityManager();
		NetworkInfo wifi         = cm.getNetworkInfo(connectivityType);
        return isNetworkConnected(wifi);

	}
	

	/**
	 * getNetworkInfo gives null for a network type the device lacks, and this treats that as not
	 * connected.
	 */
	private static boolean isNetworkConnected(NetworkInfo networkInfo) {
        return (networkInfo != null) && networkInfo.isConnected();
	}
	

	/**
	 * Tries to reach specified url
	 * 
	 * @param url
	 * @return true if we can reach a given URL, false otherwise (default)
	 */
	private boolean isUrlReachable(String url){
		if (!hasConnection()){
			return false;
		}
		HttpURLConnection con = null;
		try{
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestProperty("User-Agent", "Test");
			con.setRequestProperty("Connection", "close");
			// Connect and read each wait up to 30 seconds, so one unreachable URL can block for
			// about a minute. Only an HTTP 200 counts as reachable, and any IOException means
			// unreachable.
			con.setConnectTimeout(30000);
			con.setReadTimeout(30000);
			con.connect();
			return (con.getResponseCode() == 200);		
		}catch(IOException ioe){
			return false;
		}finally{
			if (con != null){
				con.disconnect();
			}
		}
	}
	
	/**
	 * Tries the URLs in list order and stops at the first that answers 200, so in the worst case
	 * all 14 sites time out one after another. The calls block on network I/O, so this must not
	 * run on the Android main thread.
	 */
	public boolean checkGlobalNetworkAccessibility(){
		boolean res = false;
		for (String url : this.checkUrls) {

			if (isUrlReachable(url)){
				res = true;
				break;
			}
		}
		return res;
	}
	
	/**
	 * Any active network that is neither Wi-Fi nor mobile, such as Ethernet, also yields
	 * TYPE_NOT_CONNECTED.
	 */
	public int getConnectivityStatus(Context context) {
		// define values
			int connStatus = TYPE_NOT_CONNECTED;
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
			if (activeNetwork != null) {
				if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
					connStatus = TYPE_WIFI;
				} else {
					if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
						connStatus = TYPE_MOBILE;
					}
				}
			} else {
				connStatus = TYPE_NOT_CONNECTED;
			}
			return connStatus;
		}

	/**
	 * Returns an int despite its name. For example, an active mobile network gives TYPE_MOBILE, 2,
	 * which maps to NETWORK_STATUS_MOBILE, also 2.
	 */
	public int getConnectivityStatusString(Context context) {
		int networkStatusString = getConnectivityStatus(context);
		int networkTypeString;
		if (networkStatusString == TYPE_WIFI) {
			networkTypeString = NETWORK_STAUS_WIFI;// "Wi-Fi enabled";
		} else if (networkStatusString == TYPE_MOBILE) {
			networkTypeString = NETWORK_STATUS_MOBILE;// "Mobile data enabled";
		} else if (networkStatusString == TYPE_NOT_CONNECTED) {
			networkTypeString = NETWORK_STATUS_NOT_CONNECTED;// "Not connected to Internet";
		} else {
			networkTypeString = NETWORK_STATUS_NOT_CONNECTED;// "Not connected to Internet";
		}
		return networkTypeString;
	}
}
