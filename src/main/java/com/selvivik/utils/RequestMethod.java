/*
 * Only GET exists; RestClient sends its name as the HTTP method.
 */
package com.selvivik.utils;

public enum RequestMethod {
    GET
}
