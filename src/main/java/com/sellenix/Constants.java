/*
 * Holds the base address string as a shared interface constant.
 */
package com.sellenix;

public interface Constants {
    public final static String BASE_URL = "http://api.builder.example/";
}
