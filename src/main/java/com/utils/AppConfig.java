package com.utils;

public class AppConfig {
	/////  timeout and base url of the api ////
	public static int timeout=30;
	public static String baseUrl="http://api.events.example/";
}
