package com.pelnevo.farmer.constant;

/**
 * description：全局常量
 */
public class Constant {
    /** The city of the IP lookup, sent with logout and login. */
    public static String GPS_CITY = "";
    /** The device's public IP address from the IP lookup. */
    public static String GRAND_IP = "";
    /** The device's unique id. */
    public static String DEVICE_ID = "";
    /** The app's server address, ending in "/": the setting "farmer.server", this machine by default. */
    public static String BASE_URL = System.getProperty("farmer.server", "http://127.0.0.1:8866/");
    /** The IP/city lookup's address, ending in "/": the setting "farmer.ipLookup", the app's server by default. */
    public static String IP_URL = System.getProperty("farmer.ipLookup", BASE_URL);
    /** WeChat's sign-in (sns) address, ending in "/": the setting "farmer.wechat", the app's server by default. */
    public static String WECHAT_URL = System.getProperty("farmer.wechat", BASE_URL);
}
