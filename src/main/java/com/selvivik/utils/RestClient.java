/*
 * Makes one blocking HTTP request to a fixed URL and keeps the whole body as UTF-8 text for
 * getResponse, which stays null until Execute succeeds. Errors, including error statuses that
 * getInputStream raises, propagate to the caller.
 */
package com.selvivik.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class RestClient {

    private String url;
    private String response;

    public RestClient(String url) {
        this.url = url;
    }

    public String getResponse() {
        return response;
    }

    public void Execute(RequestMethod method) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method.name());
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line, the last one included, gets a newline, so a body "a\nb" is stored as
                // "a\nb\n".
                sb.append(line).append("\n");
            }
            reader.close();
            response = sb.toString();
        } finally {
            // Runs even when reading throws, so the connection is always released.
            connection.disconnect();
        }
    }
}
