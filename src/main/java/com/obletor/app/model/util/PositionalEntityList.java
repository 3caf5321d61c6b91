/*
 * Extends EntityList with a current-entity pointer held in a JavaFX property as a
 * PositionalEntity. Overridden removal and list-replacement methods snapshot the visible ids,
 * delegate to EntityList, then re-resolve the pointer: if the current id left the visible list the
 * pointer moves to the first visible entity, otherwise its index is recomputed. previous and next
 * walk the visible list with wrap-around, and listeners on the property see each new
 * PositionalEntity.
 */
package com.obletor.app.model.util;

import com.obletor.app.model.entity.Entity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;

public class PositionalEntityList<T extends Entity> extends EntityList<T> {

  public static final int NO_INDEX = -1;
  private static final String NO_ID = null;
  private final T NO_ENTITY = null;
  /**
   * NONE is compared by identity, so a pointer built with the same null values is not NONE and is
   * still treated as a real pointer.
   */
  private final PositionalEntity<T> NONE = new PositionalEntity<>(NO_INDEX, NO_ENTITY, NO_ID);
  private final ObjectProperty<PositionalEntity<T>> currentEntity = new SimpleObjectProperty<>(NONE);
  /**
   * Tracked separately so clearViewListeners can detach just these from the property.
   */
  private final List<ChangeListener<? super PositionalEntity<T>>> currentEntityViewListeners = new CopyOnWriteArrayList<>();

  @Override
  public synchronized void clear() {
    super.clear();
    // Reset after clearing so the pointer does not keep an id that no longer exists.
    currentEntity.set(NONE);
  }

  @Override
  public synchronized void removeEntityAndId(String id) {
    List<String> preUpdateList = new ArrayList<>(getExistingIdList());
    super.removeEntityAndId(id);
    updateCurrentIndex(preUpdateList);
  }

  @Override
  public synchronized void remove(T entity) {
    // The remove(String) override already adjusts the pointer; this outer update then only
    // recomputes the index of whatever is current.
    List<String> preUpdateList = new ArrayList<>(getExistingIdList());
    remove(entity.getId());
    updateCurrentIndex(preUpdateList);
  }

  @Override
  public synchronized void remove(String entityId) {
    List<String> preUpdateList = new ArrayList<>(getExistingIdList());
    super.remove(entityId);
    updateCurrentIndex(preUpdateList);
  }

  @Override
  public synchronized void setParentIdList(List<String> updatedIdList) {
    List<String> preUpdateList = new ArrayList<>(getExistingIdList());
    super.setParentIdList(updatedIdList);
    updateCurrentIndex(preUpdateList);
  }

  @Override
  public synchronized void setEntityAndIdList(List<T> entityList) {
    List<String> preUpdateList = new ArrayList<>(getExistingIdList());
    super.setEntityAndIdList(entityList);
    updateCurrentIndex(preUpdateList);
  }

  public synchronized void setCurrent(String id) {
    // Looks the id up in the parent list; an unknown id gives NO_INDEX and thus a pointer with no
    // entity and no id.
    int index = parentIdList.indexOf(id);
    setCurrentIndex(index);
  }

  public synchronized void addCurrentEntityListener(ChangeListener<? super Object> listener) {
    // The given listener receives old and new values with null as the observable.
    currentEntity.addListener((observable, oldValue, newValue) -> listener.changed(null, oldValue, newValue));
  }

  public void addCurrentEntityViewListener(ChangeListener<? super PositionalEntity<T>> listener) {
    currentEntityViewListeners.add(listener);
    currentEntity.addListener(listener);
  }

  public void removeCurrentEntityViewListener(ChangeListener<? super PositionalEntity<T>> listener) {
    currentEntityViewListeners.remove(listener);
    currentEntity.removeListener(listener);
  }

  @Override
  public void clearViewListeners() {
    super.clearViewListeners();
    currentEntityViewListeners.forEach(currentEntity::removeListener);
    currentEntityViewListeners.clear();
  }

  public synchronized void setCurrent(T entity) {
    // The index comes from the visible list and is -1 if the entity is not visible, though the
    // entity is still stored.
    int index = indexOf(entity);
    String id = entity.getId();
    currentEntity.set(new PositionalEntity<>(index, entity, id));
  }

  public synchronized void clearCurrent() {
    currentEntity.set(NONE);
  }

  public synchronized T getCurrent() {
    PositionalEntity<T> positionedEntity = currentEntity.get();
    // Reads the entity from the map by id, so it returns the instance now stored even if it was
    // replaced after setCurrent.
    if(positionedEntity != NONE) {
      String id = positionedEntity.getId();
      return entities.get(id);
    } else {
      return null;
    }
  }

  public synchronized boolean hasCurrent() {
    PositionalEntity<T> positionedEntity = currentEntity.get();
    // False both for NONE and for pointers whose entity is null, such as one set from an unknown
    // id.
    return positionedEntity.getEntity() != NO_ENTITY;
  }

  public synchronized void previous() {
    if(isEmpty()) {
      return;
    }
    // Wraps to the last item: with size 3, index 0 or -1 both go to 2.
    if(getCurrentIndex() <= 0) {
      setCurrentIndex(size() - 1);
    } else {
      setCurrentIndex(getCurrentIndex() - 1);
    }
  }

  public synchronized void next() {
    if(isEmpty()) {
      return;
    }
    // Wraps to the first item: with size 3, index 2 goes to 0, and index -1 also reaches 0 through
    // the else branch.
    if(getCurrentIndex() > size() - 2) {
      setCurrentIndex(0);
    } else {
      setCurrentIndex(getCurrentIndex() + 1);
    }
  }

  private void setCurrentIndex(int index) {
    // An index of -1 or past the end yields a pointer that keeps that index but has no entity and
    // no id.
    if(index == NO_INDEX || index >= existingIdList.size()) {
      currentEntity.set(new PositionalEntity<>(index, NO_ENTITY, NO_ID));
    } else {
      String id = existingIdList.get(index);
      T entity = entities.get(id);
      if(entities.containsKey(id)) {
        currentEntity.set(new PositionalEntity<>(index, entity, id));
      } else {
        // No entity loaded for this id
        currentEntity.set(new PositionalEntity<>(index, NO_ENTITY, id));
      }
    }
  }

  private int getCurrentIndex() {
    PositionalEntity<T> positionedEntity = currentEntity.get();
    return positionedEntity.getIndex();
  }

  private void updateCurrentIndex(List<String> preUpdateList) {
    PositionalEntity<T> positionedEntity = currentEntity.get();
    // A cleared pointer stays cleared through list changes.
    if(positionedEntity != NONE) {
      String currentEntityId = positionedEntity.getId();
      // Only an id that was visible before and is gone now triggers the fallback; an id never
      // visible keeps its pointer, with index -1.
      if(preUpdateList.contains(currentEntityId) && !existingIdList.contains(currentEntityId)) {
        updateRemovedCurrent();
      } else {
        updateCurrentIndex();
      }
    }
  }

  private void updateCurrentIndex() {
    PositionalEntity<T> positionedEntity = currentEntity.get();
    String id = positionedEntity.getId();
    // Re-reading the entity picks up a replaced instance stored under the same id.
    T entity = entities.get(id);
    int idIndex = indexOf(id);
    currentEntity.set(new PositionalEntity<>(idIndex, entity, id));
  }

  private void updateRemovedCurrent() {
    // With nothing visible left, the pointer is cleared to NONE.
    if(existingIdList.isEmpty()) {
      currentEntity.set(NONE);
    } else {
      // Current entity was removed, fall back to the first existing one
      String id = existingIdList.get(0);
      T entity = entities.get(id);
      currentEntity.set(new PositionalEntity<>(0, entity, id));
    }
  }

}
