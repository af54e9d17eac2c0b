/*
 * Runs one VAST fetch by parsing the URL with a VastParser backed by a DataLoader on the owner's
 * context. On a result of 0 it stores the parsed model in the owner and calls onVastLoaded;
 * otherwise it passes the error code to onFetchError.
 */
package com.jalnotra.video.vast;

import com.jalnotra.video.common.DataLoader;
import com.jalnotra.video.vast.parser.VastParser;

final class VastFetchTask implements Runnable {
    private VastAdHolder owner;
    private String vastUrl;


    VastFetchTask(VastAdHolder owner, String vastUrl) {
        this.owner = owner;
        this.vastUrl = vastUrl;
    }

    @Override
    public final void run() {
        DataLoader dataLoader = new DataLoader(owner.context);
        VastParser parser = new VastParser(dataLoader);
        // 0 means the VAST document was parsed, anything else is an error code
        int errorCode = parser.parse(vastUrl);
        if (errorCode == 0) {
            // The model is set before onVastLoaded so the callback can read it.
            owner.vastModel = parser.getVastModel();
            owner.onVastLoaded();
        } else {
            owner.onFetchError(errorCode);
        }
    }
}
