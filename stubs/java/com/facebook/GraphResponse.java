// Stand-in for the Facebook SDK's GraphResponse: passed to GraphRequest callbacks, which read nothing from it.
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
