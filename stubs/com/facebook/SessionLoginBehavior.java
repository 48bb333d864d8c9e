/*
 * Part of the stand-in for the Facebook SDK (sign-in and photo service), which is not rebuilt here:
 * only the members util/FacebookHandler calls. A session opens at once with the permissions asked;
 * an uploaded photo is stored with its caption under the app's files (facebook/).
 */
package com.facebook;

public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK, SUPPRESS_SSO
}
