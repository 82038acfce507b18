/*
 * Stand-in for the Ping++ payment library's log switch (com.pingplusplus.android), which no
 * registry serves: written from this app's calls (zhifuActivity). DEBUG makes the PayActivity
 * stand-in log the bill it is given.
 */
package com.pingplusplus.android;

public class PingppLog {

    public static boolean DEBUG = false;
}
