/*
 * Immutable pair of an entity and an index, with Lombok generating the constructor and getters.
 */
package com.obletor.app.model.util;

import com.obletor.app.model.entity.Entity;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class EntitySelection<T extends Entity> {
  private final T entity;
  private final int index;
}
