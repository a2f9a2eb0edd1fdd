// Stand-in for Facebook Audience Network's Ad (no ad network here): what every ad callback is handed.
package com.facebook.ads;

public interface Ad {
    void destroy();
}
