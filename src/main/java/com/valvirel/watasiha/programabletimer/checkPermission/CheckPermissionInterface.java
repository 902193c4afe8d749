package com.valvirel.watasiha.programabletimer.checkPermission;

/**
 * Something that needs a runtime permission before it can run.
 */
public interface CheckPermissionInterface {
    String getPermission();

    void onPermissionAllowed();
}
