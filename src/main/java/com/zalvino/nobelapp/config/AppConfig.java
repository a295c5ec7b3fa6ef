/*
 * Holds app-wide constants that are built once, when the class is first initialised: storage paths
 * under the app files directory, web-page URL templates, a chat URL and a key digest. The web base
 * URL, the chat URL and the digest use fixed values when BuildEnvironment.isProduction matches
 * production or prelive. Otherwise the URLs come from QAMenuCallingActivity and the digest from
 * its alternative string.
 */
package com.zalvino.nobelapp.config;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.activities.settings.QAMenuCallingActivity;
import com.zalvino.nobelapp.util.BuildEnvironment;

import java.util.concurrent.TimeUnit;

public class AppConfig {

	/**
	 * Evaluated during class initialisation, so NobelAppApplication.getInstance() must already
	 * return a non-null instance the first time AppConfig is used. The directory constants below
	 * end with a slash, so a file name can be appended directly.
	 */
	public static final String baseDir = NobelAppApplication.getInstance().getFilesDir().getAbsolutePath() + "/nobelapp";
	public static final String cacheDir = baseDir + "/api_cache/";
	public static final String xmppDir = baseDir + "/api_xmpp/";
	public static final String logsDir = baseDir + "/api_logs/";

	// Web services urls
	private static final String productionNobelWebService = "https://app.vendor.example/static/app/index.html";
  	/**
  	 * Static fields initialise in the order they are written, so webUrl must stay above the
  	 * templates that concatenate it.
  	 */
  	private static final String webUrl = BuildEnvironment.isProduction("production", "prelive")? productionNobelWebService : QAMenuCallingActivity.getProductionWebUrl();

	/**
	 * Templates for String.format, filled in order. For example, callHistoryUrl takes seven
	 * arguments: token, trackingId, userId, clientId, debugmode, appVer and betaUrls. A missing
	 * argument makes format throw.
	 */
	public static final String callHistoryUrl = webUrl + "#/callHistory?token=%s&trackingId=%s&userId=%s&clientId=%s&debugmode=%s&appVer=%s&betaUrls=%s";
	public static final String chooseTopupUrl = webUrl + "#/chooseTopup?token=%s&countryiso=%s&phonenumber=%s&creditballance=%s&trackingId=%s&userId=%s&clientId=%s&debugmode=%s&appVer=%s&betaUrls=%s";

	public static final String pickCreditUrl = webUrl + "#/pickCredit?token=%s&productpin=%s&productname=%s&email=%s&company=%s&trackingId=%s&userId=%s&clientId=%s&debugmode=%s&appVer=%s&betaUrls=%s";
	public static final String pickDealUrl = webUrl + "#/pickDeal?token=%s&bundlecountry=%s&email=%s&company=%s&trackingId=%s&userId=%s&clientId=%s&debugmode=%s&appVer=%s&betaUrls=%s";
	public static final String searchDealsUrl = webUrl + "#/searchDeals?token=%s&email=%s&company=%s&trackingId=%s&userId=%s&clientId=%s&debugmode=%s&appVer=%s&betaUrls=%s";
	public static final String searchDealsByLoginUrl = webUrl + "#/searchDeals?nobelappuser=%s&nobelapppassword=%s&trackingId=%s&userId=%s&clientId=%s&debugmode=%s&appVer=%s&betaUrls=%s";
	public static final String pickCreditByEmailUrl = webUrl + "#/pickCredit?token=%s&email=%s&company=%s&trackingId=%s&userId=%s&clientId=%s&debugmode=%s&appVer=%s&betaUrls=%s";
	public static final String pickCreditByLoginUrl = webUrl + "#/pickCredit?nobelappuser=%s&nobelapppassword=%s&trackingId=%s&userId=%s&clientId=%s&debugmode=%s&appVer=%s&betaUrls=%s";

	public static final String liveChatUrl = BuildEnvironment.isProduction("production", "prelive") ? "https://m.vendor.example/eshop/misc/olarkOpenEmpty.htm?autoexpand=true" : QAMenuCallingActivity.getOlarkChatUrl();

	public static final String keyDigest = BuildEnvironment.isProduction("production", "prelive") ? "_vHBjPN0Mnm/b0pIW6ur+/flGuNA=\n" : "q5BWoc+Ow2hejnd4E/OeC7wWOI8=\n";

	/**
	 * A mutable shared value that stays 0 until something assigns it.
	 */
	public static long lastUpdateTime;


    /**
     * One day in seconds, which is 86400.
     */
    public static final long cacheTtl = TimeUnit.DAYS.toSeconds(1);

    public enum HttpMethod {
		CREATE, DELETE, GET, UPDATE
	}
}
