package com.obletor.app.ui.controller.overview;

import com.obletor.app.ui.controller.takes.TakeController;

/**
 * The overview view's audio take.  Just inherits the base <code>TakeController</code>
 * behavior.
 */
public class OverviewAudioTakeController extends TakeController {

}
