package com.obletor.app.model.entity;

import java.util.Collection;

public interface PositionedEntity {

    int getPosition();

    String getId();

    /**
     * Utility method to assist in calculating an entity's position based on the position of
     * other entities.
     */
    @SafeVarargs
    static int findNextPosition(Collection<? extends PositionedEntity>... collections) {
        // Starting at -1 makes empty input yield 0. For example, positions 0, 3 and 1 yield 4.
        int maxValue = -1;
        for (Collection<? extends PositionedEntity> collection : collections) {
            for (PositionedEntity existing : collection) {
                if (existing.getPosition() > maxValue) {
                    maxValue = existing.getPosition();
                }
            }
        }

        int nextPosition = maxValue + 1;
        return nextPosition;
    }
}
