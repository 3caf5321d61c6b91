/*
 * A Part with a fixed id and name that reports itself as a click demo and takes its timing from
 * the given TimingDto.
 */
package com.obletor.app.audio.click;

import com.obletor.app.model.part.Part;
import com.obletor.core.dto.project.TimingDto;

public class ClickDemoPart extends Part {
    private static final String CLICK_DEMO_PART_ID = "click-demo-id";

    public ClickDemoPart(TimingDto timingDto) {
        super(CLICK_DEMO_PART_ID);
        setTiming(timingDto);
        setName("Click Demo Part");
    }

    @Override
    public String getId() {
        return CLICK_DEMO_PART_ID;
    }

    @Override
    public boolean isClickDemo() {
        return true;
    }
}
