package com.obletor.app.ui.controller.transport;

import com.obletor.app.ui.util.JavaFxCircleBuilder;
import com.obletor.app.ui.util.JavaFxPathBuilder;

import javafx.scene.Group;
import javafx.scene.shape.Path;

/**
 * Defines the transport icons.
 */
interface TransportIcons
{

    /* Metronome */
    /**
     * Creates the base icon shared by the metronome click tone (on and off) icons.
     *
     * @return the icon object
     */
    private static Path createMetronomeBase()
    {
        // Following SVG path notation, uppercase commands are absolute and lowercase ones are
        // relative. From (26,25) the outline runs through (36,25), (37,24), (34,12), (33,11),
        // (29,11), (28,12) and ends at (25,24), giving a body 12 wide at the bottom and 4 wide at
        // the top.
        return JavaFxPathBuilder.builder().M(26, 25).h(10).l(1, -1).l(-3, -12).l(-1, -1).h(-4).l(-1, 1).l(-3, 12)
                .addStyleClass("control-button-icon").build();
    }

    /**
     * The icon for the inner loop mode button.
     */
    Group INNER_LOOP_ICON = new Group(
        JavaFxPathBuilder.builder().M(10, 2).h(22).m(-2, -2).l(2, 2).l(-2, 2).addStyleClass("control-button-icon")
                .build(),
        JavaFxPathBuilder.builder().M(26, 6).v(3).a(3, 3, 0, false, true, -3, 3).h(-6)
            .a(3, 3, 0, false, true, -3, -3).v(-3).m(-2, 2).l(2, -2).l(2, 2).addStyleClass("control-button-icon")
            .build()
    );

    /**
     * The icon for the outer loop mode button.
     */
    Group OUTER_LOOP_ICON = new Group(
            JavaFxPathBuilder.builder().M(10, 2).h(18).m(-2, -2).l(2, 2).l(-2, 2).addStyleClass("control-button-icon")
                    .build(),
            JavaFxPathBuilder.builder().M(30, 6).v(3).a(3, 3, 0, false, true, -3, 3).h(-16)
                    .a(3, 3, 0, false, true, -3, -3).v(-3).m(-2, 2).l(2, -2).l(2, 2).addStyleClass("control-button-icon")
                    .build()
    );

    /**
     * The icon for the click tone on button.
     */
    Group CLICK_TONE_ON = new Group(
            createMetronomeBase(),
            JavaFxPathBuilder.builder().M(31, 20).l(-7, -12).addStyleClass("control-button-icon").build(),
            JavaFxPathBuilder.builder().M(31, 20).l(7, -12).addStyleClass("control-button-icon")
                    .addStyleClass("control-button-icon-faint").build()
            );

    /**
     * The icon for the click tone off button.
     */
    Group CLICK_TONE_OFF = new Group(
            createMetronomeBase(),
            JavaFxPathBuilder.builder().M(31, 20).v(-12).addStyleClass("control-button-icon").build()
    );

    /**
     * The icon for the auto-record off button.
     */
    Group AUTO_RECORD_OFF = new Group(
            JavaFxCircleBuilder.builder().center(4, -5).radius(10).addStyleClass("control-button-icon").build(),
            JavaFxPathBuilder.builder().M(0, 0).v(-8).a(4, 4, 90, false, true, 8, 0).v(8)
                    .addStyleClass("control-button-icon").build(),
            JavaFxPathBuilder.builder().M(2, -5).h(4).addStyleClass("control-button-icon")
                    .build()
    );

    /**
     * The icon for the auto-record on button.
     */
    Group AUTO_RECORD_ON = new Group(
            JavaFxCircleBuilder.builder().center(4, -5).radius(10).addStyleClass("control-button-icon")
                    .addStyleClass("control-button-icon-fill").build(),
            JavaFxPathBuilder.builder().M(0, 0).v(-8).a(4, 4, 90, false, true, 8, 0).v(8)
                    .addStyleClass("control-button-icon").addStyleClass("control-button-icon-inverse").build(),
            JavaFxPathBuilder.builder().M(2, -5).h(4).addStyleClass("control-button-icon")
                    .addStyleClass("control-button-icon-inverse").build()
    );
}
