/*
 * Project visitor that forwards each owner MIDI take it reaches to the supplied consumer, so
 * callers can handle those takes without a dedicated visitor class.
 */
package com.obletor.app.model.project;

import com.obletor.app.model.take.OwnerMidiTake;

import java.util.function.Consumer;

public class OwnerMidiTakeVisitor extends AbstractProjectVisitor {

    private final Consumer<OwnerMidiTake> midiTakeConsumer;

    public OwnerMidiTakeVisitor(Consumer<OwnerMidiTake> midiTakeConsumer) {
        this.midiTakeConsumer = midiTakeConsumer;
    }

    @Override
    public void visit(OwnerMidiTake take) {
        midiTakeConsumer.accept(take);
    }
}
