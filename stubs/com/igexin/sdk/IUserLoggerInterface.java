package com.igexin.sdk;

/**
 * Stand-in for the GeTui push SDK's debug logger callback.
 */
public interface IUserLoggerInterface {
    void log(String message);
}
