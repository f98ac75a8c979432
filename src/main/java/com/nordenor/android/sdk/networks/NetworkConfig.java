/*
 * Parses one ad network's JSON configuration into its ad format, channel, placement key and
 * serving base URL, plus tracking info. The constructor runs parseConfig and then initTracking on
 * the same JSON object. It throws JSONException when the ads-specific JSON lacks PLACEMENT_KEY or
 * SERVE_DOMAIN.
 */
package com.nordenor.android.sdk.networks;

import com.nordenor.android.sdk.managers.TrackingManager;
import com.nordenor.android.sdk.synchronization.TrackingInfo;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.util.Util;
import com.nordenor.android.sdk.view.NetworkAdConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkConfig {

	private NetworkAdConfig adConfig;
	
	private int adFormat;
	private String placementKey;
	private String channel;
	
	private JSONObject json;
	
	private TrackingManager trackingManager;
	/**
	 * Starts as an empty TrackingInfo, so getTracking is non-null even before initTracking
	 * replaces it.
	 */
	private TrackingInfo tracking = new TrackingInfo();
	
	private String baseUrl;
	
	public NetworkConfig(JSONObject config) throws JSONException {
		parseConfig(config);
		initTracking(config);
	}

	public static boolean isEpomApp(String placementKey){
		// The constant comes first, so a null placement key gives false.
		return ("EPOM_APP".equals(placementKey));
	}

	//  Methods
	
	public void parseConfig(JSONObject config) throws JSONException {
		this.json = config;
		this.adConfig = NetworkAdConfig.parse(config);
		
		this.adFormat = this.adConfig.getAdSettings().getAdFormat();
		// Channel is null when the key is absent.
		this.channel = config.optString("CHANNEL", null);

        JSONObject adsSpecificJSON = this.adConfig.getAdSettings().getAdsSpecificJson();
		this.placementKey = adsSpecificJSON.getString("PLACEMENT_KEY");
		
		// The serving domain is turned into the ads API base URL by Util.getBaseUrl.
		this.baseUrl = Util.getBaseUrl(adsSpecificJSON.getString("SERVE_DOMAIN"), Util.ADS_API, false);
	}
	
	public void initTracking(JSONObject config) {
		// The manager is created on the first call, with a warning logged. Later calls on this
		// object reuse it.
		if( this.trackingManager == null )
		{
			this.trackingManager = new TrackingManager();
			AdClientLog.w("AdClientSDK", "Tracking manager is not ready.", null);
		}
		
		this.tracking = this.trackingManager.parseTracking(config);
	}
	
	//  Getters

	public String getPlacementKey() {
		return placementKey;
	}
	
	public String getBaseUrl() {
		return baseUrl;
	}
	
	public TrackingInfo getTracking() {
		return tracking;
	}
	
	public String getChannel() {
		return channel;
	}
}
