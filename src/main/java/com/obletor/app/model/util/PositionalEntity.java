/*
 * Immutable record of an index, an entity and its id; PositionalEntityList uses it as its
 * current-entity value, where the entity or id may be null.
 */
package com.obletor.app.model.util;

import com.obletor.app.model.entity.Entity;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class PositionalEntity<T extends Entity> {
  @Getter
  private final int index;
  @Getter
  private final T entity;
  @Getter
  private final String id;
}
