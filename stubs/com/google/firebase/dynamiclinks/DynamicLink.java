// Stand-in for Firebase Dynamic Links' DynamicLink and its Builder, written from the app's calls.
// buildShortDynamicLink makes the long link (https://{domain}/?link={link}) and shortens it in-process
// to https://{domain}/{code}, where code is a base-36 digest of the long link: the same long link
// always gives the same short link and different long links give different ones.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DynamicLink {

    private DynamicLink() {
    }

    /** Settings for opening the link in the Android app. */
    public static class AndroidParameters {

        AndroidParameters() {
        }

        public static class Builder {
            /** Parameters for the app that makes the link. */
            public Builder() {
            }

            public AndroidParameters build() {
                return new AndroidParameters();
            }
        }
    }

    public static class Builder {
        private Uri link;
        private String domain;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        /** domain is a host ("abc.page.link") or a URL prefix ("https://abc.page.link"). */
        public Builder setDynamicLinkDomain(String domain) {
            this.domain = domain;
            return this;
        }

        /** The link opens the app that made it, so the parameters add nothing to it here. */
        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            return this;
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (link == null) {
                return Tasks.forException(new IllegalArgumentException("Link must be set"));
            }
            String prefix = domain == null ? "" : domain.trim();
            while (prefix.endsWith("/")) {
                prefix = prefix.substring(0, prefix.length() - 1);
            }
            if (prefix.isEmpty()) {
                return Tasks.forException(new IllegalArgumentException("Dynamic link domain must be set"));
            }
            if (!prefix.contains("://")) {
                prefix = "https://" + prefix;
            }
            String longLink = prefix + "/?link=" + Uri.encode(link.toString());
            String code = shortCode(longLink);
            Uri shortLink = Uri.parse(prefix + "/" + code);
            Uri previewLink = Uri.parse(prefix + "/" + code + "?d=1");
            return Tasks.forResult(new ShortDynamicLink(shortLink, previewLink));
        }

        private static String shortCode(String longLink) {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(longLink.getBytes(Charset.forName("UTF-8")));
                byte[] head = new byte[8];
                System.arraycopy(digest, 0, head, 0, head.length);
                return new BigInteger(1, head).toString(36);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
