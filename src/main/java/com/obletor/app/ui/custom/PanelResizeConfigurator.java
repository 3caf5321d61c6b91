/*
 * Exposes the static resize helpers as an injectable Guice singleton, passing the regions straight
 * through to them.
 */
package com.obletor.app.ui.custom;

import com.google.inject.Singleton;

import javafx.scene.layout.Region;

@Singleton
public class PanelResizeConfigurator {

    public void configureHeightResize(Region main, Region...followers) {
        MultiRegionHeightResize.configureHeightResize(main, followers);
    }

    public void configureRightResize(Region main) {
        SingleRegionRightResize.configureRightResize(main);
    }
}
