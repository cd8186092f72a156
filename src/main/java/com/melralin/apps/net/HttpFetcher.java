/*
 * Runs a blocking HTTP GET and returns the body as UTF-8 text. It asks for gzip and wraps the
 * entity in GzipEntity when the response says it is gzip-encoded. On any failure it returns a
 * user-facing message instead of data, so callers get a String in every case.
 */
package com.melralin.apps.net;

import java.net.UnknownHostException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpFetcher {
    public String fetch(String url) {
        try {
            HttpGet get = new HttpGet(url);
            get.addHeader("Accept-Encoding", "gzip");
            HttpResponse response = new DefaultHttpClient().execute(get);
            HttpEntity entity = response.getEntity();
            Header encoding = entity.getContentEncoding();
            if (encoding != null && encoding.getValue().contains("gzip")) {
                entity = new GzipEntity(entity);
            }
            // The body is read before the status is checked, so a non-200 reply is still consumed
            // and then dropped.
            String body = EntityUtils.toString(entity, "UTF-8");
            if (response.getStatusLine().getStatusCode() == 200) {
                return body;
            }
        } catch (UnknownHostException e) {
            // An unknown host is reported as having no data connection.
            return "No data connection. Turn off Airplane mode or enable Wifi.";
        } catch (Exception e) {
            AppUtil.logError("HttpFetcher", url + " -- " + e.getMessage());
        }
        // Reached for non-200 replies and for every exception except UnknownHostException.
        return "Unable to retrieve information. Please try again later.";
    }
}
