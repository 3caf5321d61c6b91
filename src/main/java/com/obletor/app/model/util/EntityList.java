/*
 * Keeps an ordered list of entity ids next to a map of loaded entities, and exposes as the visible
 * list only those ids that have a loaded entity. Each mutator changes the id list or the map, then
 * calls calculateExistingEntityIds with a snapshot of the map taken beforehand (move passes the
 * live map). That method rebuilds the visible id list and tells each registered listener which
 * entities were added, removed or replaced. Index-based reads such as get(int), size and getList
 * go through the visible list, not the full id list. Public methods are synchronized on the
 * instance.
 */
package com.obletor.app.model.util;

import com.obletor.app.model.entity.Entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class EntityList<T extends Entity> {
  /**
   * Holds loaded entities by id; the order callers see comes from parentIdList, not from this map.
   */
  protected final Map<String, T> entities = new LinkedHashMap<>();
  /**
   * Full ordered id list, which may include ids that have no loaded entity.
   */
  protected ObservableList<String> parentIdList = FXCollections.observableArrayList();
  /**
   * parentIdList filtered to ids present in entities, in the same order; only
   * calculateExistingEntityIds rebuilds it.
   */
  protected ObservableList<String> existingIdList = FXCollections.observableArrayList();
  /**
   * Read-only wrappers handed to callers; they track later changes to the backing lists, so
   * observers see each rebuild.
   */
  private final ObservableList<String> unmodifiableParentIdList = FXCollections.unmodifiableObservableList(parentIdList);
  private final ObservableList<String> unmodifiableExistingIdList = FXCollections.unmodifiableObservableList(existingIdList);
  /**
   * viewListeners is a subset of listeners, kept so clearViewListeners can detach only those.
   */
  private final List<EntityListChangeListener<? super T>> listeners = new ArrayList<>();
  private final List<EntityListChangeListener<? super T>> viewListeners = new ArrayList<>();

  /**
   * The index counts only visible ids: with parent ids [a,b,c] and only a and c loaded, get(1)
   * returns c.
   */
  public synchronized T get(int index) {
    String id = existingIdList.get(index);
    return entities.get(id);
  }

  public synchronized T get(String id) {
    return entities.get(id);
  }

  /**
   * The id is not added to parentIdList, so the entity becomes visible only if its id is already
   * listed there; otherwise it stays hidden until setParentIdList includes it.
   */
  public synchronized void addEntityOnly(T entity) {
    Map<String, T> preUpdateEntities = new HashMap<>(entities);
    entities.put(entity.getId(), entity);
    calculateExistingEntityIds(preUpdateEntities);
  }

  /**
   * A new id is appended at the end; an id already listed keeps its position, and a different
   * instance under it is reported as the old one removed plus the new one added.
   */
  public synchronized void addEntityAndId(T entity) {
    Map<String, T> preUpdateEntities = new HashMap<>(entities);
    if(!parentIdList.contains(entity.getId())) {
      parentIdList.add(entity.getId());
    }
    entities.put(entity.getId(), entity);
    calculateExistingEntityIds(preUpdateEntities);
  }

  public synchronized void removeEntityAndId(String id) {
    Map<String, T> preUpdateEntities = new HashMap<>(entities);
    parentIdList.remove(id);
    entities.remove(id);
    calculateExistingEntityIds(preUpdateEntities);
  }

  /**
   * The id stays in parentIdList, so adding the entity again with addEntityOnly brings it back at
   * its old position.
   */
  public synchronized void remove(String id) {
    Map<String, T> preUpdateEntities = new HashMap<>(entities);
    entities.remove(id);
    calculateExistingEntityIds(preUpdateEntities);
  }

  public synchronized void removeEntityAndId(T entity) {
    removeEntityAndId(entity.getId());
  }

  public synchronized void remove(T entity) {
    remove(entity.getId());
  }

  public synchronized int size() {
    return existingIdList.size();
  }

  public synchronized void clear() {
    Map<String, T> preUpdateEntities = new HashMap<>(entities);
    parentIdList.clear();
    entities.clear();
    calculateExistingEntityIds(preUpdateEntities);
  }

  public synchronized boolean isEmpty() {
    return existingIdList.isEmpty();
  }

  /**
   * Entities whose ids are not in the new list stay in the map but become hidden; duplicate ids
   * are kept as given.
   */
  public synchronized void setParentIdList(List<String> updatedIdList) {
    Map<String, T> preUpdateEntities = new HashMap<>(entities);
    parentIdList.clear();
    parentIdList.addAll(updatedIdList);
    calculateExistingEntityIds(preUpdateEntities);
  }

  /**
   * For duplicate ids the first occurrence sets the position and the last entity with that id is
   * the one stored.
   */
  public synchronized void setEntityAndIdList(List<T> entityList) {
    Map<String, T> preUpdateEntities = new HashMap<>(entities);
    entities.clear();
    parentIdList.clear();
    for(T entity: entityList) {
      if(!parentIdList.contains(entity.getId())) {
        parentIdList.add(entity.getId());
      }
      entities.put(entity.getId(), entity);
    }
    calculateExistingEntityIds(preUpdateEntities);
  }

  /*
    Recalculate the existing entity ids and notify listeners of added, removed and replaced entities.
   */
  private void calculateExistingEntityIds(Map<String, T> preUpdateEntities) {
    // Filtering the parent list keeps its order, so the visible list is ordered like the parent
    // list.
    List<String> updatedExisting = parentIdList.stream().filter(entities::containsKey).collect(Collectors.toList());
    boolean existingEntityListChanged = !updatedExisting.equals(existingIdList);
    // The union of the new parent ids and the previously visible ids lets ids dropped from the
    // parent list be checked too; added and removed follow HashSet iteration order, not list
    // position.
    Set<String> allIds = new HashSet<>(parentIdList);
    allIds.addAll(existingIdList);
    List<T> added = new ArrayList<>();
    List<T> removed = new ArrayList<>();
    for(String id: allIds) {
      if(updatedExisting.contains(id) && !existingIdList.contains(id)) {
        added.add(entities.get(id));
      }
      if(existingIdList.contains(id) && !updatedExisting.contains(id)) {
        // Removed entities come from the snapshot because the map may no longer hold them.
        removed.add(preUpdateEntities.get(id));
      }
    }
    // An id kept but mapped to a different instance counts as a replacement: for visible [a] with
    // a replaced by a new instance a2, the id lists are equal so the flag starts false, and this
    // loop puts a in removed, a2 in added and sets the flag.
    for(String existingEntityId: existingIdList) {
      if(updatedExisting.contains(existingEntityId)) {
        T sameIdBefore = preUpdateEntities.get(existingEntityId);
        T sameIdAfter = entities.get(existingEntityId);
        if(sameIdBefore != sameIdAfter) {
          removed.add(sameIdBefore);
          added.add(sameIdAfter);
          existingEntityListChanged = true;
        }
      }
    }
    // The list is cleared and refilled rather than reassigned, so the unmodifiable observable
    // wrappers keep following it.
    existingIdList.clear();
    existingIdList.addAll(updatedExisting);
    // Listeners are called only when the visible ids, their order or an instance changed; each
    // gets its own ListChange sharing the same added and removed lists.
    if(existingEntityListChanged) {
      for(EntityListChangeListener<? super T> listener : listeners) {
        listener.onChanged(new EntityListChangeListener.ListChange<>(added, removed, getList()));
      }
    }
  }

  public synchronized List<String> getExistingIdList() {
    return Collections.unmodifiableList(existingIdList);
  }

  public synchronized ObservableList<String> existingIdList() {
    return unmodifiableExistingIdList;
  }

  public synchronized List<String> getParentIdList() {
    return Collections.unmodifiableList(parentIdList);
  }

  public synchronized ObservableList<String> parentIdList() {
    return unmodifiableParentIdList;
  }

  /**
   * Builds a fresh snapshot in visible order that later changes do not affect.
   */
  public synchronized List<T> getList() {
    List<T> entityList = new ArrayList<>();
    for(String id: existingIdList) {
      T entity = entities.get(id);
      entityList.add(entity);
    }
    return Collections.unmodifiableList(entityList);
  }

  protected synchronized int indexOf(Entity entity) {
    return indexOf(entity.getId());
  }

  protected synchronized int indexOf(String entityId) {
    return existingIdList.indexOf(entityId);
  }

  /**
   * newPosition is an index before removal, meaning "insert before the item now at that position":
   * moving a to 3 in [a,b,c,d] removes it at 0 giving [b,c,d], decrements to 2 and yields
   * [b,c,a,d]; a position past the end appends.
   */
  public synchronized void move(String id, int newPosition) {
    int currentPosition = parentIdList.indexOf(id);
    parentIdList.remove(currentPosition);
    if(newPosition > currentPosition) {
      newPosition--;
    }
    if(newPosition > parentIdList.size()) {
      parentIdList.add(id);
    } else {
      parentIdList.add(newPosition, id);
    }
    // No entity instance changes here, so the live map serves as the snapshot and only an order
    // change can be reported.
    calculateExistingEntityIds(entities);
  }

  public synchronized void addListener(EntityListChangeListener<? super T> listener) {
    listeners.add(listener);
  }

  /**
   * The listener goes into both lists, so it receives changes and can later be dropped by
   * clearViewListeners.
   */
  public synchronized void addViewListener(EntityListChangeListener<T> listener) {
    viewListeners.add(listener);
    listeners.add(listener);
  }

  public synchronized void removeListener(EntityListChangeListener<? super T> listener) {
    listeners.remove(listener);
  }

  public synchronized void clearListeners() {
    listeners.clear();
  }

  public synchronized void clearViewListeners() {
    // Removes only the view listeners from listeners; others stay registered.
    viewListeners.forEach(listeners::remove);
    viewListeners.clear();
  }

  public synchronized boolean contains(String id) {
    return existingIdList.contains(id);
  }
}
