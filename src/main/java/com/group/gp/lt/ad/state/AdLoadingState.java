/*
 * Global flag that the loading dialog is up; AdListener hands back a waiting request only while it
 * is true.
 */
package com.group.gp.lt.ad.state;

public class AdLoadingState {
    public static boolean loading;
}
