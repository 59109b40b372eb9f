/*
 * Parses an https link to host w.links.example with a root or empty path into an immutable token.
 * The token holds a share value and which of the t, k or s query parameters supplied it, plus an
 * expiry flag. Any mismatch, a malformed expire value or an exception thrown along the way yields
 * the shared EMPTY instance, so callers get a non-null result.
 */
package unnamed;

import android.net.Uri;

import java.io.Serializable;
import java.util.Set;
import java.util.regex.Pattern;

public final class AccessToken implements Serializable
{
	/**
	 * Sentinel returned for every rejected input; its source 3 means no parameter matched.
	 */
	public static final AccessToken EMPTY = new AccessToken("", 3, true);

	/**
	 * A value must be exactly 43 characters from digits, letters, underscore and hyphen, then '=',
	 * so 44 in total.
	 */
	private static final Pattern TOKEN_PATTERN = Pattern.compile("[0-9A-Za-z_-]{43}=");

	public final int source;

	public final String value;

	private final boolean expired;

	private AccessToken(final String value, final int source, boolean expired)
	{
		this.value = value;
		this.source = source;
		this.expired = expired;
	}

	public static AccessToken parse(final String uri)
	{
		try
		{
			if (uri == null) { return EMPTY; }
			final Uri parse = Uri.parse(uri);
			if (parse == null) { return EMPTY; }

			final String scheme = parse.getScheme();
			if (scheme == null || !scheme.equals("https")) { return EMPTY; }

			final String host = parse.getHost();
			if (host == null || !host.equals("w.links.example")) { return EMPTY; }

			final String path = parse.getPath();
			if (path == null || !(path.equals("/") || path.equals(""))) { return EMPTY; }

			final Set<String> names = parse.getQueryParameterNames();
			// Only one distinct parameter name is allowed besides "expire". So at most one of t, k
			// and s can set source below.
			if (names.size() != (names.contains("expire") ? 2 : 1)) { return EMPTY; }

			// source: 0 = "t", 1 = "k", 2 = "s", 3 = none
			int source = 3;
			String share = "";

			final String token = parse.getQueryParameter("t");
			if (token != null && TOKEN_PATTERN.matcher(token).matches())
			{
				source = 0;
				share = token;
			}

			final String key = parse.getQueryParameter("k");
			if (key != null && TOKEN_PATTERN.matcher(key).matches())
			{
				source = 1;
				share = key;
			}

			final String secret = parse.getQueryParameter("s");
			if (secret != null && TOKEN_PATTERN.matcher(secret).matches())
			{
				source = 2;
				share = secret;
			}

			// Reached when the one non-expire parameter is none of t, k or s, or its value fails
			// the pattern.
			if (source == 3) { return EMPTY; }
			
			final String expire = parse.getQueryParameter("expire");
			Integer expires = null;
			if (expire != null)
			{
				try
				{
					// A non-numeric or out-of-int-range expire rejects the whole link instead of
					// being ignored.
					expires = Integer.valueOf(expire);
				}
				catch (final NumberFormatException ignored)
				{
					return EMPTY;
				}
				final long now = Clock.now();
				// Equal counts as expired: expire=100 with Clock.now() returning 100 gives true.
				boolean expired = expires <= now;
				return new AccessToken(share, source, expired);
			}
			return new AccessToken(share, source, false);
		}
		catch (final Exception e)
		{
			// Turns an exception from the Uri calls or anything else above into EMPTY.
			return EMPTY;
		}
	}
}
