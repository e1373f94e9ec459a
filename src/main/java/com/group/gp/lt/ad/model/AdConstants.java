/*
 * Ad kinds. value is the number passed to AdCallback and used to index per-type arrays.
 */
package com.group.gp.lt.ad.model;

public class AdConstants {
    public enum AdType {
        Null(0), AD(1), Video(2), Banner(3);

        public final int value;

        AdType(final int value) {
            this.value = value;
        }
    }
}
