// Stand-in for the Facebook SDK's GraphResponse: own code written from the app's calls. It carries
// nothing; the answer is the JSONObject passed beside it.
package com.facebook;

public class GraphResponse {
}
