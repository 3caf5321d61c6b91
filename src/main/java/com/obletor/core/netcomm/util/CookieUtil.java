/*
 * Decodes a raw Cookie header with Netty's strict server decoder and returns a map from each
 * cookie's name to its value.
 */
package com.obletor.core.netcomm.util;

import io.netty.handler.codec.http.cookie.Cookie;
import io.netty.handler.codec.http.cookie.ServerCookieDecoder;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public interface CookieUtil {

	static Map<String, String> getCookies(String rawCookie) {
		Set<Cookie> cookieSet = ServerCookieDecoder.STRICT.decode(rawCookie);

		// Collectors.toMap throws IllegalStateException if two decoded cookies share a name.
		Map<String, String> cookies = cookieSet.stream().collect(Collectors.toMap(Cookie::name, Cookie::value));

		return cookies;
	}

}
