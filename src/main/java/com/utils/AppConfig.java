package com.utils;

public class AppConfig {
	/////  page size and base url of the api ////
	public static int pageSize=30;
	/**
	 * Paths are appended straight onto these base urls, so each must keep its trailing slash.
	 */
	public static String baseUrl="https://api.events.example/";
	///// outside services the app reads: place suggestions, the app store's version check, the designation list ////
	public static String placesUrl="https://maps.googleapis.com/";
	public static String storeUrl="https://androidquery.appspot.com/";
	public static String designationUrl="https://cdn.service.example/";
}
