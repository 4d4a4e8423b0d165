package com.webank.sdfp;

public final class R {
}
