/*
 * Subclass of TakeController that adds no members of its own.
 */
package com.obletor.app.ui.controller.takes;

public class RemoteMidiTakeController extends TakeController {
}
