/*
 * getPrimarySign builds the plain text and getSHASignValue digests it; HealthyCommentSession calls
 * them in that order.
 */
package com.zenbeza.healthy.business.http.server;

import com.zenbeza.healthy.network.base.Encodes;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signature: the signed entries in key order, each key followed by its value, then the
 * timestamp, digested with SHA-1.
 */
public class ServerUrl {

	public static String getPrimarySign(HashMap<String, String> paramsMap, String time) {
		StringBuilder sb = new StringBuilder();
		// The TreeMap sorts keys, so the text does not depend on HashMap order; null values are
		// left out. For example {method=m, email=a} gives "emailamethodm" followed by "timestamp"
		// and the time.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(paramsMap).entrySet()) {
			if (entry.getValue() != null) {
				sb.append(entry.getKey()).append(entry.getValue());
			}
		}
		sb.append("timestamp").append(time);
		return sb.toString();
	}

	public static String getSHASignValue(String primarySign) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(primarySign.getBytes("UTF-8"));
			// Upper-case hex, 40 characters for SHA-1's 20 bytes.
			return Encodes.toHex(digest).toUpperCase(Locale.US);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
