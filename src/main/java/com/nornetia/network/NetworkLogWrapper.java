/*
 * A static-only holder with a private constructor; initialize and addNetworkInterceptor have empty
 * bodies, so calling them changes nothing.
 */
package com.nornetia.network;

import com.nornetia.MyApplication;

import okhttp3.OkHttpClient;

public class NetworkLogWrapper {

	private NetworkLogWrapper() {
	}

	public static void initialize(final MyApplication application) {
	}

	public static void addNetworkInterceptor(final OkHttpClient.Builder client) {
	}

}
