/*
 * Decides whether the app has an update by comparing its hard-coded local version with the version
 * scraped from the app's Play Store page. checkForUpdate serves a cached store version when it has
 * one and otherwise starts StoreVersionFetcher, which fetches the page on a background thread and
 * reports back through onPostExecute. Both paths feed the same comparison, which turns each
 * version into one integer with parseVersion. The cache is filled on every fetch, so a failed
 * fetch stores null and the next call fetches again.
 */
package unnamed;

import android.os.AsyncTask;

import org.jsoup.Connection;
import org.jsoup.helper.HttpConnection;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public final class AppVersion
{
	public static String getRequiredVersion()
	{
		return "2.9.0";
	}

	public static String getLocalVersion()
	{
		return "1.4.1";
	}

	private static String cachedStoreVersion = null;

	public static void checkForUpdate(final ValueListener<Boolean> callback)
	{
		ValueListener<String> versionCallback = new ValueListener<String>()
		{
			@Override
			public void onValue(String storeVersion)
			{
				// A null or malformed store version parses to -1, which is never greater than the
				// local value, so a failed fetch reports false.
				boolean appUpdatable = parseVersion(storeVersion) > parseVersion(getLocalVersion());
				new StringBuilder("isAppUpdatable: ").append(appUpdatable)
						.append(" (store: ").append(parseVersion(storeVersion)).append(", local: ").append(parseVersion(getLocalVersion())).append(")");
				callback.onValue(appUpdatable);
			}
		};

		// With a cached value the callback runs at once on the caller's thread; otherwise it runs
		// later, after the background fetch.
		if (cachedStoreVersion != null)
		{
			versionCallback.onValue(cachedStoreVersion);
		}
		else
		{
			new StoreVersionFetcher().execute(new ValueListener<String>(){
				@Override
				public void onValue(String storeVersion)
				{
					cachedStoreVersion = storeVersion;
					versionCallback.onValue(storeVersion);
				}
			});
		}
	}

	/**
	 * Packs major, minor and patch into one int, e.g. "1.4.1" gives 1004001 and "2.9.0" gives
	 * 2009000; the order holds only while minor and patch stay below 1000.
	 */
	private static int parseVersion(String versionString)
	{
		if (versionString == null)
			return -1;

		String[] split = versionString.split("\\.");
		// Anything other than exactly three dot-separated parts, such as "1.4", returns -1.
		if (split.length != 3)
			return -1;

		try
		{
			return (Integer.valueOf(split[0]) * 1000000)
					+ (Integer.valueOf(split[1]) * 1000)
					+ Integer.valueOf(split[2]);
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	public static String getPackageName()
	{
		return "fr.dralerix.welcomr";
	}

	final static class StoreVersionFetcher extends AsyncTask<Object, Integer, String>
	{
		private ValueListener<String> callback;

		@Override
		protected String doInBackground(Object... params)
		{
			// The listener arrives as the first execute argument and is stored here for
			// onPostExecute to read later.
			callback = (ValueListener<String>)params[0];
			try
			{
				String url = String.format("https://play.google.com/store/apps/details?id=%s&hl=en", getPackageName());
				Connection connection = HttpConnection.connect(url);
				connection.url(url);
				// Takes the own text of the first element whose itemprop is softwareVersion; with
				// no match, versionElement is null, ownText throws, and the catch below returns
				// null.
				Elements versionElements = connection.timeout(30000)
						.userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
						.referrer("http://www.google.com").get()
						.select("div[itemprop=softwareVersion]");
				Element versionElement = versionElements.isEmpty() ? null : versionElements.get(0);
				return versionElement.ownText();
			}
			catch (Throwable tr)
			{
				new StringBuilder("Play Store version: null (").append(tr.getMessage()).append(")");
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Runs on the main thread after doInBackground, so the listener gets the version, or
			// null on any failure.
			callback.onValue(result);
		}
	}
}
