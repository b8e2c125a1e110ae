// Stand-in for nostra13 socialsharing (not served).
package com.nostra13.socialsharing.common;

public interface PostListener {
    void onPostPublished();

    void onPostPublishingFailed();
}
