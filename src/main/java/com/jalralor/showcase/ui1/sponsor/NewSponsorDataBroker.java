/*
 * Holds the two plain value types for the sponsor list. A SponsorGroup pairs a heading with a list
 * of Sponsor entries, and each Sponsor is a name and a URL. v6SponsorListAdapter flattens the
 * groups into header and sponsor rows.
 */
package com.jalralor.showcase.ui1.sponsor;

import java.util.ArrayList;
import java.util.List;

/**
 * Sponsors grouped under a heading (a sponsor level).
 */
public class NewSponsorDataBroker {

    public static class SponsorGroup {
        private final String title;
        private final List<Sponsor> sponsors = new ArrayList<>();

        public SponsorGroup(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Returns the group's own list rather than a copy, so sponsors are added by mutating what
         * this returns.
         */
        public List<Sponsor> getSponsors() {
            return sponsors;
        }
    }

    public static class Sponsor {
        private final String name;
        private final String url;

        public Sponsor(String name, String url) {
            this.name = name;
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
