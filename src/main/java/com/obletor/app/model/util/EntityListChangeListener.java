/*
 * Defines the callback EntityList uses to report a change, with Change exposing the added
 * entities, the removed entities and the visible entity list, and ListChange as a holder that
 * returns the lists it was built with.
 */
package com.obletor.app.model.util;

import java.util.List;

public interface EntityListChangeListener<T> {
  void onChanged(Change<? extends T> change);
  abstract class Change<T> {
    public abstract List<T> getAddedEntities();
    public abstract List<T> getRemovedEntities();
    public abstract List<T> getEntityList();
  }
  class ListChange<T> extends Change<T> {

    private final List<T> added;
    private final List<T> removed;
    /**
     * Holds the visible entity list after the change, not ids.
     */
    private final List<T> idList;

    public ListChange(List<T> added, List<T> removed, List<T> idList) {
      this.added = added;
      this.removed = removed;
      this.idList = idList;
    }

    @Override
    public List<T> getAddedEntities() {
      return added;
    }

    @Override
    public List<T> getRemovedEntities() {
      return removed;
    }

    @Override
    public List<T> getEntityList() {
      return idList;
    }

  }
}
