package com.example.infoxmed_android.net;

/**
 * Server addresses.
 */
public class Urls {
    /**
     * The backend, from the setting infoxmed.baseurl (a system property); by default the stand-in
     * server on this machine (stubs/standin).
     */
    public static final String BASEURL = System.getProperty("infoxmed.baseurl", "http://127.0.0.1:18765/");
}
