/*
 * Checks whether a URL answers over HTTP, through a replaceable static handler. A handler set with
 * setInternetHandler is used as given. Otherwise the first check installs a default that opens the
 * URL with a five-second connect timeout and reports success for status codes below 400.
 */
package com.qualatra.player.model.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

public class InternetUtil {
    
    private final static Integer DEFAULT_TIMEOUT_SECONDS = 5;

    private static InternetHandler handler;

    public static void setInternetHandler(InternetHandler ih) {
        InternetUtil.handler = ih;
    }

    public static boolean isInternetReachable(String url) {
        if (handler == null) {
            // The default handler is created lazily, only when no handler has been set.
            handler = new DefaultInternetHandler();
        }

        return handler.isInternetReachable(url);
    }

    private static class DefaultInternetHandler implements InternetHandler {
        @Override            
        public boolean isInternetReachable(String url) {
            try {               
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(DEFAULT_TIMEOUT_SECONDS * 1000);               
                // Reading the stream sends the request; HttpURLConnection throws an IOException
                // for error statuses, which ends in false.
                connection.getInputStream().close();
                // If the 'url' lead to a resource then we would have an HTTP reponse code and return true.                                    
                return connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST;
            } catch(UnknownHostException e) {
                // Every failure, including a malformed URL or an unknown host, is printed and
                // returns false instead of propagating.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return false;
        }
    }

    public interface InternetHandler {
        public boolean isInternetReachable(String url);
    }

}
