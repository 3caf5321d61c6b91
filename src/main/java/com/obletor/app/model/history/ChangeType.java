/*
 * Kinds of entity change that history records and that message types distinguish.
 */
package com.obletor.app.model.history;

public enum ChangeType {
    CREATE,
    UPDATE,
    DELETE
}
