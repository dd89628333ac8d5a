/*
 * Parses an HTTP Link header into next, prev, first, last and self URLs and derives isFirst and
 * isLast from them.
 */
package com.nornetia.network;

import android.text.TextUtils;

import com.nornetia.util.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Pagination {

	// Tags
	public static final String LINK = "link";

	/**
	 * Lazily captures text inside <...> or "...", so each URL and each quoted rel value is a
	 * separate match; an unquoted rel name is not seen.
	 */
	private static final String REGEX_LINK = "[<\"](.+?)[>\"]";
	private static final String FIRST = "first";
	private static final String LAST = "last";
	private static final String PREV = "prev";
	private static final String NEXT = "next";
	private static final String SELF = "self";

	public String next;
	private String last;
	public String prev;
	private String first;
	private String self;

	public boolean isFirst;
	public boolean isLast;

	/**
	 * An empty header means a single page, so both isFirst and isLast are true.
	 */
	public Pagination() {
		// For default behaviour
		this(null);
	}

	public Pagination(String linkHeader) {
		if (!TextUtils.isEmpty(linkHeader)) {
			Pattern pattern = Pattern.compile(REGEX_LINK);
			Matcher matcher = pattern.matcher(linkHeader);

			boolean prevIsPresent = false;
			String url = "";
			while (matcher.find()) {
				String value = matcher.group(0).replaceAll("<", "").replaceAll(">", "").replaceAll("\"", "");

				try {
					new URL(value);
					url = value;
				} catch (MalformedURLException ex) {
					// Not a URL: it is the relation name of the last URL found
					if (value.equalsIgnoreCase(NEXT)) {
						this.next = url;
					} else if (value.equalsIgnoreCase(PREV)) {
						this.prev = url;
						prevIsPresent = true;
					} else if (value.equalsIgnoreCase(LAST)) {
						this.last = url;
					} else if (value.equalsIgnoreCase(FIRST)) {
						this.first = url;
					} else if (value.equalsIgnoreCase(SELF)) {
						this.self = url;
					}
				}
			}

			// First when a prev relation appeared with an empty URL or first equals self; last
			// when no next URL was found.
			this.isFirst = (prevIsPresent && TextUtils.isEmpty(this.prev)) || StringUtils.equals(first, self);
			this.isLast = TextUtils.isEmpty(next);

		} else {
			this.isFirst = true;
			this.isLast = true;
		}
	}

	@Override
	public String toString() {
		return "Pagination: \n-next=" + this.next + "\n-prev=" + this.prev + "\n-last=" + this.last + "\n-first=" + this.first + "\n-self=" + this.self + "\n-isFirst=" + this.isFirst + "\n-isLast=" + this.isLast;
	}

}
