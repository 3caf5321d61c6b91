/*
 * Builds the logo as a JavaFX Group made of a rounded background rectangle and stroked paths,
 * scaled by one factor. Every coordinate, corner arc and stroke width is multiplied by the scale,
 * so the whole drawing grows or shrinks evenly. The paths take the colours and other styling of
 * their style classes from CSS.
 */
package com.obletor.app.ui.controller.main;

import com.obletor.app.ui.util.JavaFxPathBuilder;
import com.obletor.app.ui.util.JavaFxRectangleBuilder;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.shape.StrokeLineJoin;

public class ObletorLogo
{
    /**
     * Built once when the class loads, at scale 1.0, and shared by everything that reads this
     * field.
     */
    public static Group OBLETOR_NAME = ObletorLogo.createLogoName(1.0);

    /**
     * Builds a fresh Group on every call instead of returning the shared field, because a JavaFX
     * node can sit in only one parent at a time.
     */
    public Group getLogoName()
    {
        return ObletorLogo.createLogoName(1.0);
    }

    /**
     * At scale 1.0 the background is 450 by 140 with 15 by 15 corner arcs. At scale 0.5 it is 225
     * by 70, and the 16-wide strokes become 8 wide.
     */
    public static Group createLogoName(double scale)
    {
        // Group paints its children in array order, so the background comes first and every later
        // path is drawn over it.
        Node[] nodes = new Node[] {
                // background
                JavaFxRectangleBuilder.builder()
                        .dimensions(450*scale, 140*scale)
                        .cornerArc(15*scale, 15*scale)
                        .addStyleClass("logo-background")
                        .build(),
                // Z
                JavaFxPathBuilder.builder()
                        .M(20*scale, 65*scale)
                        .v(-45*scale)
                        .h(100*scale)
                        .l(-100*scale, 100*scale)
                        .h(100*scale)
                        .v(-45*scale)
                        .strokeWidth(20*scale)
                        .strokeLineCap(StrokeLineCap.ROUND)
                        .strokeLineJoin(StrokeLineJoin.ROUND)
                        .addStyleClass("logo-text")
                        .build(),
                JavaFxPathBuilder.builder()
                        .M(20*scale, 65*scale)
                        .l(15*scale, -15*scale)
                        .l(-15*scale, -15*scale)
                        .strokeWidth(20*scale)
                        .strokeLineCap(StrokeLineCap.BUTT)
                        .strokeLineJoin(StrokeLineJoin.MITER)
                        .addStyleClass("logo-text")
                        .build(),
                JavaFxPathBuilder.builder()
                        .M(120*scale, 75*scale)
                        .l(-15*scale, 15*scale)
                        .l(15*scale, 15*scale)
                        .strokeWidth(20*scale)
                        .strokeLineCap(StrokeLineCap.BUTT)
                        .strokeLineJoin(StrokeLineJoin.MITER)
                        .addStyleClass("logo-text")
                        .build(),
                // i
                JavaFxPathBuilder.builder()
                        .M(150*scale, 40*scale)
                        .v(60*scale)
                        .strokeWidth(16*scale)
                        .strokeLineCap(StrokeLineCap.ROUND)
                        .strokeLineJoin(StrokeLineJoin.ROUND)
                        .addStyleClass("logo-text")
                        .build(),
                // R
                JavaFxPathBuilder.builder()
                        .M(180*scale, 100*scale)
                        .v(-60*scale)
                        .h(45*scale)
                        .c(20*scale, 0*scale, 20*scale, 35*scale, 0*scale, 35*scale)
                        .h(-20*scale)
                        .h(5*scale)
                        .l(25*scale, 25*scale)
                        .strokeWidth(16*scale)
                        .strokeLineCap(StrokeLineCap.ROUND)
                        .strokeLineJoin(StrokeLineJoin.ROUND)
                        .addStyleClass("logo-text")
                        .build(),
                JavaFxPathBuilder.builder()
                        .M(195*scale, 75*scale)
                        .h(25*scale)
                        .strokeWidth(16*scale)
                        .strokeLineCap(StrokeLineCap.BUTT)
                        .strokeLineJoin(StrokeLineJoin.MITER)
                        .addStyleClass("logo-text")
                        .build(),
                // R
                JavaFxPathBuilder.builder()
                        .M(265*scale, 100*scale)
                        .v(-60*scale)
                        .h(45*scale)
                        .c(20*scale, 0*scale, 20*scale, 35*scale, 0*scale, 35*scale)
                        .h(-20*scale)
                        .h(5*scale)
                        .l(25*scale, 25*scale)
                        .strokeWidth(16*scale)
                        .strokeLineCap(StrokeLineCap.ROUND)
                        .strokeLineJoin(StrokeLineJoin.ROUND)
                        .addStyleClass("logo-text")
                        .build(),
                JavaFxPathBuilder.builder()
                        .M(280*scale, 75*scale)
                        .h(25*scale)
                        .strokeWidth(16*scale)
                        .strokeLineCap(StrokeLineCap.BUTT)
                        .strokeLineJoin(StrokeLineJoin.MITER)
                        .addStyleClass("logo-text")
                        .build(),
                // i
                JavaFxPathBuilder.builder()
                        .M(355*scale, 40*scale)
                        .v(60*scale)
                        .strokeWidth(16*scale)
                        .strokeLineCap(StrokeLineCap.ROUND)
                        .strokeLineJoin(StrokeLineJoin.ROUND)
                        .addStyleClass("logo-text")
                        .build(),
                // f
                JavaFxPathBuilder.builder()
                        .M(385*scale, 100*scale)
                        .v(-60*scale)
                        .h(47*scale)
                        .strokeWidth(16*scale)
                        .strokeLineCap(StrokeLineCap.ROUND)
                        .strokeLineJoin(StrokeLineJoin.ROUND)
                        .addStyleClass("logo-text")
                        .build(),
                JavaFxPathBuilder.builder()
                        .M(409*scale, 75*scale)
                        .h(8*scale)
                        .strokeWidth(16*scale)
                        .strokeLineCap(StrokeLineCap.ROUND)
                        .strokeLineJoin(StrokeLineJoin.ROUND)
                        .addStyleClass("logo-text")
                        .build(),
                JavaFxPathBuilder.builder()
                        .M(400*scale, 75*scale)
                        .h(15*scale)
                        .strokeWidth(16*scale)
                        .strokeLineCap(StrokeLineCap.BUTT)
                        .strokeLineJoin(StrokeLineJoin.MITER)
                        .addStyleClass("logo-text")
                        .build()
        };

        return new Group(nodes);
    }
}
