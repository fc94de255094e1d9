package com.lorsabex.hcmobile.net;

import io.reactivex.Observable;

/**
 * One step of a file download: START (with its progress), then FINISH or ERROR (with the exception).
 */
public class DownInfo {

    public enum Status {
        START, FINISH, ERROR
    }

    public Status status;
    public Observable<Progress> progress;
    public Throwable exception;

    DownInfo(Status status, Observable<Progress> progress, Throwable exception) {
        this.status = status;
        this.progress = progress;
        this.exception = exception;
    }
}
