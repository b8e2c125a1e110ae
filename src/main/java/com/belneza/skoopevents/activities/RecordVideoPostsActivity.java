package com.belneza.skoopevents.activities;

import com.belneza.skoopevents.constants.EmBazaarConstants;

/**
 * Records a video of at most 8 seconds from the camera into the posted videos folder for a status
 * or bazaar post. Using the recording returns RESULT_OK with the file path in the "videopath" extra
 * (PostStatus, PostBazaar, EditStatus and EditBazaar start it for result 100).
 */
public class RecordVideoPostsActivity extends RecordVideoChatActivity {

    @Override
    protected String resultExtra() {
        return "videopath";
    }

    @Override
    protected String storageFolder() {
        return EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_POSTED_VIDEOS;
    }

    /** The post screens offer "Record video (max 8 sec)". */
    @Override
    protected int maxDurationMs() {
        return 8000;
    }
}
