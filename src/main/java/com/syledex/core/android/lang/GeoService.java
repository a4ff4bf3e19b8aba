/*
 * Static location helpers. getCurrentLocation picks the best enabled provider for coarse,
 * low-power criteria and returns its last fix. getCityName fills a reverse-geocoding URL with
 * "lat,lng", reads the XML reply on the calling thread and extracts the city. setContext must be
 * called before getCurrentLocation.
 */
package com.syledex.core.android.lang;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GeoService {
    private static Context context;
    /**
     * Template with one %s for "lat,lng". A replacement set through setGetServiceUrl needs the
     * same placeholder.
     */
    private static String geocodeUrl =
	    "http://ditu.google.cn/maps/api/geocode/xml?latlng=%s&sensor=true&language=zh-CN";

    /**
     * For example, components typed "route" and then "locality" with long_name "X" return "X". It
     * returns null when no component is a locality.
     */
    private static String parseCityName(InputStream xmlStream) throws Exception {
	// The city is the long_name of the first address_component of type locality.
	NodeList components = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmlStream)
		.getElementsByTagName("address_component");
	for (int i = 0; i < components.getLength(); i++) {
	    Element component = (Element) components.item(i);
	    NodeList types = component.getElementsByTagName("type");
	    for (int j = 0; j < types.getLength(); j++) {
		if ("locality".equals(types.item(j).getTextContent())) {
		    return component.getElementsByTagName("long_name").item(0).getTextContent();
		}
	    }
	}
    	return null;
    }
    
    /**
     * Get city name of the given location.
     * 
     * @return City name.
     */
    public static String getCityName(Location location) {
	String cityName = null;
	
	try {
	    // For example, 31.2 and 121.5 become "31.2,121.5".
	    String latlng = location.getLatitude() + "," + location.getLongitude();
	    String url = String.format(geocodeUrl, latlng);
	    
	    InputStream in = ((HttpURLConnection) (new URL(url)).openConnection()).getInputStream();
	    cityName = parseCityName(in);
	} catch (Exception e) {
	    // Network, parse and missing-element errors are all wrapped, so null is returned only when
	    // no locality is found.
	    throw new SystemException(e);
	}
	
	return cityName;
    }

    /**
     * Get current location.
     * 
     * @return Current location.
     */
    public static Location getCurrentLocation() {
	Criteria webProvider = new Criteria();
	webProvider.setAccuracy(Criteria.ACCURACY_COARSE);
	webProvider.setPowerRequirement(Criteria.POWER_LOW);
	webProvider.setAltitudeRequired(false);
	webProvider.setBearingRequired(false);
	webProvider.setSpeedRequired(false);
	// Allowing cost keeps paid providers eligible alongside the coarse, low-power preference.
	webProvider.setCostAllowed(true);

	LocationManager locationManager = (LocationManager) context
		.getSystemService(Context.LOCATION_SERVICE);

	// Only enabled providers are considered. The result is null when no provider is enabled or
	// the chosen provider has no last fix.
	String provider = locationManager.getBestProvider(webProvider, true);
	return provider == null ? null : locationManager.getLastKnownLocation(provider);
    }
    
    public static void setContext(Context context) {
	GeoService.context = context;
    }

    public static void setGetServiceUrl(String url) {
	geocodeUrl = url;
    }
    
}
