package com.jalralor.showcase.utils;

import java.util.UUID;

public class UniqueKeyGenerator {

    /**
     * A new record key, upper-case like the keys Bookmark writes.
     */
    public static String getUniqueKey() {
        return UUID.randomUUID().toString().toUpperCase();
    }
}
