/*
 * Indexes a flat list of project entity DTOs two ways: by parent id into lists kept in insertion
 * order, and by each child's own id. A loader can then pull all children of a parent or look up a
 * single child directly.
 */
package com.obletor.app.storage.project;

import com.obletor.app.model.entity.Entity;
import com.obletor.core.dto.project.ProjectEntityDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParentChildDtoMap<C extends ProjectEntityDto> {

    private final Map<String, List<C>> childByParentIdMap = new HashMap<>();
    private final Map<String, C> childByChildIdMap = new HashMap<>();

    public ParentChildDtoMap(List<C> children) {
        addChildren(children);
    }

    public ParentChildDtoMap() {
        // do nothing
    }

    /**
     * A null list is ignored. A repeated child id replaces the earlier entry in the id map, but
     * the child is still appended again to its parent's list.
     */
    public void addChildren(List<C> children) {
        if (children == null) {
            return;
        }

        for (C child : children) {
            List<C> childList = childByParentIdMap.get(child.getParentId());
            if (childList == null) {
                childList = new ArrayList<>();
                childByParentIdMap.put(child.getParentId(), childList);
            }

            childList.add(child);
            childByChildIdMap.put(child.getId(), child);
        }
    }

    /**
     * An unknown parent gets a new empty list, but a known parent gets the live internal list, so
     * changing the result changes this map.
     */
    public List<C> getChildren(String parentId) {
        List<C> list = childByParentIdMap.get(parentId);
        if (list == null) {
            return new ArrayList<>();
        }

        return list;
    }

    public List<C> getChildren(Entity parent) {
        return getChildren(parent.getId());
    }

    public C getChild(String childId) {
        return childByChildIdMap.get(childId);
    }
}
