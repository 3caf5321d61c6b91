/*
 * Empty generic base for controllers of part collections.
 */
package com.obletor.app.ui.controller.parts;

import com.obletor.app.model.part.Part;

public abstract class AbstractPartsController<T extends Part> {

}
