/*
 * Answers the app's configuration questions. Per-service values come from parallel string arrays
 * picked by the selected service's position in service_name, flags and numbers come from
 * resources, and user settings come from preferences with resource defaults. Because the selection
 * is read from preferences on each call, a change saved by App.changeService takes effect at once
 * without a new Cfg. Feed URLs are built as server, "/", service code, "/", then a path resource.
 * The downloaded dynamic configuration is kept as JSON strings in the same preferences and parsed
 * again on each read, and fonts loaded from assets are cached by file name.
 */
package org.pritetix.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import gov.bbg.rfa.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.pritetix.common.Identifiable;

/**
 * The app's settings: service configuration from resources (res/values/cfg.xml), user settings
 * from the default shared preferences. The selected service is looked up in the preferences on
 * every call. Each server address is a string resource that a preference of the same name overrides.
 */
public class Cfg {

	/**
	 * Assets folder holding font files; used both to load typefaces and to build their asset URL
	 * for web pages.
	 */
	private static final String FONTS = "fonts/";

	/**
	 * One live stream of the dynamic configuration; getId returns tubeId, so it is null for a
	 * stream stored without one.
	 */
	public static class LiveStream implements Identifiable {
		public String url;
		public String title;
		public String description;
		public String type;
		public String tubeId;

		@Override
		public String getId() {
			return tubeId;
		}
	}

	public static class SocialMedia {
		public String title;
		public String url;
	}

	/**
	 * Filled from the downloaded configuration and handed to setConfigurationData; the lists start
	 * empty, so the loops there need no null check.
	 */
	public static class ConfigurationData {
		public String newsCastZone;
		public String twitterHandle;
		public String feedBackEmail;
		public String bugReportEmail;
		public String bestPractices;
		public ArrayList<LiveStream> liveStreams = new ArrayList<LiveStream>();
		public ArrayList<SocialMedia> socialMedias = new ArrayList<SocialMedia>();
	}

	private final Context context;
	private final Resources res;
	private final SharedPreferences prefs;
	/**
	 * Used whenever no service is stored or the stored name is no longer in service_name.
	 */
	private final int defaultService;
	private final List<String> serviceNames;
	private final List<String> serviceCodes;
	/**
	 * Fonts by asset file name; only touched inside the synchronized serviceCustomTypeface, so
	 * each font is read from assets once per Cfg.
	 */
	private final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();
	/**
	 * Made by the first downloadDynamicConfiguration call and reused after that.
	 */
	private RemoteConfiguration remoteConfiguration;
	private int httpProxyPort;
	private int socksProxyPort;
	/**
	 * Sticky: set by userProxyEnabled and never cleared for this object's life.
	 */
	private boolean proxyEnabledInCurrentRun;

	public Cfg(Context context) {
		this(context, 0);
	}

	/**
	 * @param defaultService index into the service arrays used while no service is selected
	 */
	public Cfg(Context context, int defaultService) {
		this.context = context;
		this.res = context.getResources();
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.defaultService = defaultService;
		serviceNames = Arrays.asList(res.getStringArray(R.array.service_name));
		serviceCodes = Arrays.asList(res.getStringArray(R.array.service_code));
		// Loads the port fields, so getHttpProxyPort has a value before any setter runs.
		updateProxyPorts();
	}

	private int service() {
		// The selection is stored by name, not index. E.g. with names [A, B, C] and "B" stored,
		// the index is 1; with nothing stored, indexOf(null) gives -1 and defaultService is used.
		int index = serviceNames.indexOf(prefs.getString(res.getString(R.string.user_selected_service), null));
		return index < 0 ? defaultService : index;
	}

	private String serviceValue(int arrayId) {
		// Every per-service array must list services in the same order as service_name, since one
		// index picks from all of them.
		return res.getStringArray(arrayId)[service()];
	}

	private String setting(int id) {
		// getResourceEntryName gives the bare resource name as the preference key; the resource
		// text is only the fallback.
		return prefs.getString(res.getResourceEntryName(id), res.getString(id));
	}

	private String feed(int pathId) {
		// serviceUrl already ends with "/", so path resources are relative: server S, code C and
		// path P give S/C/P.
		return serviceUrl() + res.getString(pathId);
	}

	private boolean userFlag(int keyId, int defaultId) {
		return prefs.getBoolean(res.getString(keyId), res.getBoolean(defaultId));
	}

	/** List and text preferences store numbers as strings. */
	private int userNumber(int keyId, int defaultId) {
		// A stored string that is not a number makes parseInt throw NumberFormatException.
		return Integer.parseInt(prefs.getString(res.getString(keyId), String.valueOf(res.getInteger(defaultId))));
	}

	// application

	public boolean applicationSingleService() {
		// True when resources list exactly one service.
		return serviceNames.size() == 1;
	}

	public String applicationGcmSenderId() {
		return res.getString(R.string.application_gcm_sender_id);
	}

	public String applicationPlatformCode() {
		return res.getString(R.string.application_platform_code);
	}

	public boolean isPsiphonEnabled() {
		return res.getBoolean(R.bool.psiphon_enabled);
	}

	/** Feeds' dates, e.g. "Tue, 05 Mar 2024 14:30:00 +0000". A new instance per call, as it is not thread-safe. */
	public static DateFormat dateFormatInput() {
		return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
	}

	// service

	public String serviceCode() {
		return serviceCodes.get(service());
	}

	public boolean serviceRtl() {
		// parseBoolean yields true only for "true" in any letter case; any other text, or an empty
		// entry, gives false.
		return Boolean.parseBoolean(serviceValue(R.array.service_rtl));
	}

	public String serviceIsoLocale() {
		return serviceValue(R.array.service_iso_locale);
	}

	public String serviceAbbreviation() {
		return serviceValue(R.array.service_abbreviation);
	}

	public String serviceGcmCode() {
		return serviceValue(R.array.service_gcm_code);
	}

	/** The selected service's feed directory, ending with "/". */
	public String serviceUrl() {
		return setting(R.string.url_feed_server) + "/" + serviceCode() + "/";
	}

	public boolean hasLogo() {
		return res.getBoolean(R.bool.service_has_logo);
	}

	public boolean serviceHasAudio() {
		return res.getBoolean(R.bool.service_has_audio);
	}

	public boolean serviceHasAudioPrograms() {
		return res.getBoolean(R.bool.service_has_audio_programs);
	}

	public boolean serviceHasAudioClips() {
		return res.getBoolean(R.bool.service_has_audio_clips);
	}

	public boolean serviceHasNewsCast() {
		return res.getBoolean(R.bool.service_has_news_cast);
	}

	public boolean serviceHasLiveRadio() {
		return res.getBoolean(R.bool.service_has_live_radio);
	}

	public boolean serviceHasLiveVideo() {
		return res.getBoolean(R.bool.service_has_live_video);
	}

	public boolean serviceHasUGC() {
		return res.getBoolean(R.bool.service_has_ugc);
	}

	public boolean isPlone() {
		return res.getBoolean(R.bool.service_plone);
	}

	public boolean isServiceHtmlArticleDisabled() {
		return res.getBoolean(R.bool.service_html_article_disabled);
	}

	public boolean serviceEnableTopStoriesMediumItem() {
		return res.getBoolean(R.bool.service_top_stories_medium_item);
	}

	public boolean serviceShowOnlyActiveStreams() {
		return res.getBoolean(R.bool.service_show_only_active_streams);
	}

	public int serviceFontSizeMultiplier() {
		return res.getInteger(R.integer.service_font_size_multiplier);
	}

	public int serviceFontLinespacingMultiplier() {
		return res.getInteger(R.integer.service_font_linespacing_multiplier);
	}

	/**
	 * Names of the favorites tabs: articles, videos and photo galleries, then, with audio, programs
	 * and clips where the service has them.
	 */
	public ArrayList<String> serviceFavoriteCategories(Context context, boolean withAudio) {
		// Reads names from the argument's resources and needs favorite_categories to have at least
		// five entries, as index 4 may be read.
		String[] names = context.getResources().getStringArray(R.array.favorite_categories);
		ArrayList<String> categories = new ArrayList<String>();
		categories.add(names[0]);
		categories.add(names[1]);
		categories.add(names[2]);
		// Programs always come before clips. E.g. with audio, clips but no programs, the result is
		// the first three names plus names[4].
		if (withAudio && serviceHasAudioPrograms()) {
			categories.add(names[3]);
		}
		if (withAudio && serviceHasAudioClips()) {
			categories.add(names[4]);
		}
		return categories;
	}

	// typefaces

	/** Null when the service uses the device font. */
	public String serviceCustomTypefaceName(String serviceCode) {
		// An empty entry in service_typeface means the device font; the entry is picked by the
		// code's position in service_code.
		String name = res.getStringArray(R.array.service_typeface)[serviceCodes.indexOf(serviceCode)];
		return name.isEmpty() ? null : name;
	}

	public String serviceCustomTypefaceName() {
		return serviceCustomTypefaceName(serviceCode());
	}

	public boolean serviceUseCustomTypeface(String serviceCode) {
		return serviceCustomTypefaceName(serviceCode) != null;
	}

	public boolean serviceUseCustomTypeface() {
		return serviceUseCustomTypeface(serviceCode());
	}

	/**
	 * Synchronized so concurrent callers neither load the same font twice nor change the HashMap
	 * at the same time.
	 */
	public synchronized Typeface serviceCustomTypeface(String serviceCode) {
		String name = serviceCustomTypefaceName(serviceCode);
		if (name == null) {
			return null;
		}
		Typeface typeface = typefaces.get(name);
		if (typeface == null) {
			// A name "x.ttf" is read from the assets path "fonts/x.ttf".
			typeface = Typeface.createFromAsset(context.getAssets(), FONTS + name);
			typefaces.put(name, typeface);
		}
		return typeface;
	}

	public Typeface serviceCustomTypeface() {
		return serviceCustomTypeface(serviceCode());
	}

	/** URL of a font file in the assets, for web pages. */
	public static String typefacePathFromName(String name) {
		return "file:///android_asset/" + FONTS + name;
	}

	// device

	public Typeface deviceBoldTypeface() {
		return Typeface.DEFAULT_BOLD;
	}

	public boolean deviceLandscape() {
		return res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public boolean deviceHasCamera() {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	// urls

	public String urlCategories() {
		return feed(R.string.feed_categories);
	}

	/** Articles of one zone (category). */
	public String urlArticles(String zoneId) {
		// The id is appended directly to the path resource, with no separator added here.
		return feed(R.string.feed_articles) + zoneId;
	}

	public String urlArticle(String articleId) {
		return feed(R.string.feed_article) + articleId;
	}

	public String urlBreakingNews() {
		return feed(R.string.feed_breaking_news);
	}

	public String urlTopStories() {
		return feed(R.string.feed_top_stories);
	}

	public String urlLiveBlogs() {
		return feed(R.string.feed_live_blogs);
	}

	public String urlMultimedia() {
		return feed(R.string.feed_multimedia);
	}

	/** Callers append the day as yyyyMMdd. */
	public String urlPrograms() {
		return feed(R.string.feed_programs);
	}

	public String urlClips() {
		return feed(R.string.feed_clips);
	}

	public String urlPromoFeed() {
		return feed(R.string.feed_promo);
	}

	public String urlCss() {
		return feed(R.string.feed_css);
	}

	public String urlDynamicConfiguration() {
		return feed(R.string.feed_configuration);
	}

	/** The article feed of the news cast zone named by the dynamic configuration. */
	public String urlNewsCast() {
		// Reads the zone saved under "newsCastZone" by setConfigurationData.
		return urlArticles(prefs.getString("newsCastZone", null));
	}

	public String urlGcmRegister() {
		// Push server address, overridable by preference, followed by a fixed path resource.
		return setting(R.string.url_push_server) + res.getString(R.string.path_gcm_register);
	}

	public String urlGcmUnregister() {
		return setting(R.string.url_push_server) + res.getString(R.string.path_gcm_unregister);
	}

	public String urlUpload() {
		return setting(R.string.url_upload_server);
	}

	public String urlBitlyAuthorization() {
		return setting(R.string.bitly_authorization_url);
	}

	public String urlBitlySaveLink() {
		return setting(R.string.bitly_save_link_url);
	}

	// dynamic configuration, stored under the keys that RemoteConfiguration.clearDynamicConfiguration removes

	public void downloadDynamicConfiguration() {
		if (remoteConfiguration == null) {
			// AppUtil.getApp needs this Cfg's context to belong to App.
			remoteConfiguration = new RemoteConfiguration(AppUtil.getApp(context), this);
		}
		remoteConfiguration.download();
	}

	public void setConfigurationData(ConfigurationData data) {
		JSONArray streams = new JSONArray();
		for (LiveStream s : data.liveStreams) {
			// json leaves out null fields, and the readers use optString with a null default, so a
			// missing field reads back as null.
			streams.put(json("url", s.url, "title", s.title, "description", s.description, "type", s.type, "tubeId", s.tubeId));
		}
		JSONArray medias = new JSONArray();
		for (SocialMedia m : data.socialMedias) {
			medias.put(json("title", m.title, "url", m.url));
		}
		// apply updates the in-memory preferences at once and writes to disk later, so the getters
		// below see the new values straight away.
		prefs.edit()
				.putString("liveStream", streams.toString())
				.putString("mediaItem", medias.toString())
				.putString("bestPractices", data.bestPractices)
				.putString("bugReportEmail", data.bugReportEmail)
				.putString("feedbackEmail", data.feedBackEmail)
				.putString("newsCastZone", data.newsCastZone)
				.putString("twitterHandle", data.twitterHandle)
				.apply();
	}

	public ArrayList<LiveStream> getAllLiveStreams() {
		ArrayList<LiveStream> streams = new ArrayList<LiveStream>();
		// storedArray yields an empty array when the key is absent, so the list is empty before
		// the first download.
		JSONArray array = storedArray("liveStream");
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			LiveStream s = new LiveStream();
			s.url = o.optString("url", null);
			s.title = o.optString("title", null);
			s.description = o.optString("description", null);
			s.type = o.optString("type", null);
			s.tubeId = o.optString("tubeId", null);
			streams.add(s);
		}
		return streams;
	}

	public ArrayList<SocialMedia> getSocialMedias() {
		ArrayList<SocialMedia> medias = new ArrayList<SocialMedia>();
		JSONArray array = storedArray("mediaItem");
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			SocialMedia m = new SocialMedia();
			m.title = o.optString("title", null);
			m.url = o.optString("url", null);
			medias.add(m);
		}
		return medias;
	}

	/** Pairs of name and value; null values are left out. */
	private static JSONObject json(String... pairs) {
		// Needs an even number of arguments. E.g. json("url", "u", "title", null) gives
		// {"url":"u"}.
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i + 1] != null) {
				map.put(pairs[i], pairs[i + 1]);
			}
		}
		return new JSONObject(map);
	}

	private JSONArray storedArray(String key) {
		try {
			return new JSONArray(prefs.getString(key, "[]"));
		} catch (JSONException e) {
			// Stored text that does not parse becomes an unchecked IllegalStateException for the
			// caller.
			throw new IllegalStateException(e);
		}
	}

	// user settings

	public String userSelectedService() {
		// Falls back to the default service's name, so a name is returned even before the user
		// picks one.
		return serviceNames.get(service());
	}

	public int userArticleFontSize() {
		return userNumber(R.string.user_article_fontSize, R.integer.default_article_font_size);
	}

	public void userArticleFontSize(int size) {
		// Saved as a string so userNumber can read it like the value of a list preference.
		prefs.edit().putString(res.getString(R.string.user_article_fontSize), String.valueOf(size)).apply();
	}

	public int userHeadlinesCategoryCount() {
		return userNumber(R.string.user_headlines_categoryCount, R.integer.default_headlines_category_count);
	}

	public int userHeadlinesRowCount() {
		return userNumber(R.string.user_headlines_rowCount, R.integer.default_headlines_row_count);
	}

	public int userHeadlinesMultimediaCount() {
		return userNumber(R.string.user_headlines_multimediaCount, R.integer.default_headlines_multimedia_count);
	}

	/** In seconds; the preference holds minutes. */
	public int notifInterval() {
		// E.g. a stored "15" gives 900.
		return userNumber(R.string.user_notification_interval, R.integer.default_notification_interval) * 60;
	}

	public boolean userLoadImages() {
		return userFlag(R.string.user_loadImages, R.bool.default_load_images);
	}

	public boolean userUseYoutubeApp() {
		return userFlag(R.string.user_youtube, R.bool.default_youtube);
	}

	public boolean isAutoPlaybackEnabled() {
		return userFlag(R.string.user_autoplay, R.bool.default_autoplay);
	}

	public boolean userHomescreenLiveBlog() {
		return userFlag(R.string.user_homescreen_banners_live_blogs, R.bool.default_homescreen_live_blogs);
	}

	public boolean userHomescreenLiveAudio() {
		return userFlag(R.string.user_homescreen_banners_live_audio, R.bool.default_homescreen_live_audio);
	}

	public boolean userHomescreenLiveVideo() {
		return userFlag(R.string.user_homescreen_banners_live_video, R.bool.default_homescreen_live_video);
	}

	public boolean userGcmRegister() {
		return userFlag(R.string.user_gcm_register, R.bool.default_gcm_register);
	}

	public String userGcmRegistrationId() {
		return prefs.getString(res.getString(R.string.user_gcm_registrationId), null);
	}

	public void userGcmRegistrationId(String registrationId) {
		prefs.edit().putString(res.getString(R.string.user_gcm_registrationId), registrationId).apply();
	}

	public void userBreakingNewsCloseTimestamp(long timestamp) {
		prefs.edit().putLong("breakingNewsCloseTimestamp", timestamp).apply();
	}

	public String userArticleCss() {
		// Empty string until a stylesheet has been saved.
		return prefs.getString("articleCss", "");
	}

	public void userArticleCss(String css) {
		prefs.edit().putString("articleCss", css).apply();
	}

	public void setPromoFeedHash(String hash) {
		prefs.edit().putString("promoFeedHash", hash).apply();
	}

	public void setPromoFeedContent(String content) {
		prefs.edit().putString("promoFeedContent", content).apply();
	}

	// proxies

	public boolean userPsiphonEnabled() {
		return userFlag(R.string.user_psiphon_proxy, R.bool.default_psiphon_proxy);
	}

	public boolean userExternalProxyEnabled() {
		return userFlag(R.string.user_external_proxy, R.bool.default_external_proxy);
	}

	public boolean userProxyEnabled() {
		boolean enabled = userPsiphonEnabled() || userExternalProxyEnabled();
		// Only calls to this method record a proxy; once recorded it stays true.
		proxyEnabledInCurrentRun |= enabled;
		return enabled;
	}

	/** Whether a proxy was on at any time since this object was made, so web views must reset theirs. */
	public boolean wasProxyEnabledInCurrentRun() {
		return proxyEnabledInCurrentRun;
	}

	public int userHttpPort() {
		return userNumber(R.string.user_external_http_proxy_port, R.integer.default_http_proxy_port);
	}

	/**
	 * The field, not the preference: after setHttpProxyPort it can differ from userHttpPort.
	 */
	public int getHttpProxyPort() {
		return httpProxyPort;
	}

	public void setHttpProxyPort(int port) {
		httpProxyPort = port;
	}

	public void setSocksProxyPort(int port) {
		socksProxyPort = port;
	}

	/** Takes the local proxy ports from the preferences. */
	public void updateProxyPorts() {
		// Reads both preferences again and overwrites any values set through the setters.
		httpProxyPort = userHttpPort();
		socksProxyPort = userNumber(R.string.user_external_socks_proxy_port, R.integer.default_socks_proxy_port);
	}
}
