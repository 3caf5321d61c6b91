/*
 * Abstract base class with no members, extended by four empty subclasses.
 */
package com.obletor.app.ui.controller.takes;

public abstract class TakeController {}
