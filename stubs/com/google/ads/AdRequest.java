// Stand-in for the ad SDK's AdRequest (the SDK is not served here): a request with no options.
package com.google.ads;

public class AdRequest {
}
