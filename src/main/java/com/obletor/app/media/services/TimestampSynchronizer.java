package com.obletor.app.media.services;

import com.obletor.core.util.OSDetection;

import java.util.concurrent.atomic.AtomicLong;

public class TimestampSynchronizer {

    //TODO: Use primitive wrapper since setting value is not critical
    private final AtomicLong referenceTime = new AtomicLong();

    private static final long MAX_PTS_MASK = (1L << 33) - 1;
    private static final long PLATFORM_MICRO_RATIO =
            OSDetection.runningInWindows() ? 10 : 1;

    public void setReferenceTime(long platformReferenceTime) {
        long referenceMicroseconds =
                platformReferenceTime / PLATFORM_MICRO_RATIO;
        referenceTime.set(referenceMicroseconds);
    }

    public long convertToStandardPts(long platformPts) {
        long microsecondsSinceStart =
                (platformPts / PLATFORM_MICRO_RATIO) - referenceTime.get();
        //ensures only 33 bits are stored in the returned value
        return microsecondsSinceStart & MAX_PTS_MASK;
    }
}
