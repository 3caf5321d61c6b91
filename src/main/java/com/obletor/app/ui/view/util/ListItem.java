/*
 * Wraps an entity for list display. The id is copied once, while the name is bound to the entity's
 * name property so it follows renames. toString returns that name, so list controls show the
 * current name.
 */
package com.obletor.app.ui.view.util;

import com.obletor.app.model.entity.Entity;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class ListItem<T extends Entity> {
	private final T item;
	private final StringProperty name = new SimpleStringProperty();
	private final String id;

	public ListItem(T item) {
		this.id = item.getId();
		this.name.bind(item.nameProperty());
		this.item = item;
	}
	
	@Override
	public String toString()	{
		return name.getValue();
	}
	public T getItem() {
		return item;
	}
	public String getName() {
		return name.getValue();
	}
	public StringProperty nameProperty() {
		return name;
	}
	public String getId() {
		return id;
	}
}
