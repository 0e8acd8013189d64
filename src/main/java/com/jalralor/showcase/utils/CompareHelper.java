package com.jalralor.showcase.utils;

import com.jalralor.showcase.obj.Exhibitor;

import java.util.Comparator;

public class CompareHelper {

    /**
     * By company name, ignoring case; exhibitors without a name go last.
     */
    public static class CompanyNameCompare implements Comparator<Exhibitor> {
        @Override
        public int compare(Exhibitor first, Exhibitor second) {
            String a = first.getName(), b = second.getName();
            if (a == null || b == null) return a == null ? (b == null ? 0 : 1) : -1;
            return a.compareToIgnoreCase(b);
        }
    }

    /**
     * Booths by their leading number ("9" before "10A"), then by the whole text; booths without a
     * number after numbered ones, and empty booths last.
     */
    public static class BoothNumberCompare implements Comparator<Exhibitor> {
        @Override
        public int compare(Exhibitor first, Exhibitor second) {
            String a = first.getBooth().trim(), b = second.getBooth().trim();
            if (a.isEmpty() || b.isEmpty()) return Boolean.compare(a.isEmpty(), b.isEmpty());
            long numberA = leadingNumber(a), numberB = leadingNumber(b);
            if (numberA != numberB) {
                if (numberA < 0 || numberB < 0) return numberA < 0 ? 1 : -1;
                return Long.compare(numberA, numberB);
            }
            return a.compareToIgnoreCase(b);
        }

        private static long leadingNumber(String booth) {
            int end = 0;
            while (end < booth.length() && end < 18 && Character.isDigit(booth.charAt(end))) end++;
            return end == 0 ? -1 : Long.parseLong(booth.substring(0, end));
        }
    }
}
