/*
 * Project visitor that forwards each owner audio take it reaches to the supplied consumer, so
 * callers can collect or process those takes without writing their own visitor class.
 */
package com.obletor.app.model.project;

import com.obletor.app.model.take.OwnerAudioTake;

import java.util.function.Consumer;

public class OwnerAudioTakeVisitor extends AbstractProjectVisitor {

    private final Consumer<OwnerAudioTake> audioTakeConsumer;

    public OwnerAudioTakeVisitor(Consumer<OwnerAudioTake> audioTakeConsumer) {
        this.audioTakeConsumer = audioTakeConsumer;
    }

    @Override
    public void visit(OwnerAudioTake take) {
        audioTakeConsumer.accept(take);
    }
}
