package com.talriren.rxcache.kotlin;

public final class R {
    private R() {
    }
}
