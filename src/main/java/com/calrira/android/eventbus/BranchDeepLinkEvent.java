package com.calrira.android.eventbus;

import io.branch.indexing.BranchUniversalObject;

/**
 * Sticky: the app was opened from a Branch link carrying this object.
 */
public class BranchDeepLinkEvent {

    private final BranchUniversalObject branchUniversalObject;

    public BranchDeepLinkEvent(BranchUniversalObject branchUniversalObject) {
        this.branchUniversalObject = branchUniversalObject;
    }

    public BranchUniversalObject getBranchUniversalObject() {
        return branchUniversalObject;
    }
}
