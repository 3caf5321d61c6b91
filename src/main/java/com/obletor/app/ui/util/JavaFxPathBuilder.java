/*
 * Assembles a JavaFX Path from SVG-style drawing commands: uppercase methods add absolute
 * elements, and lowercase ones add the same element marked relative. Path elements and style
 * classes are collected in lists and copied onto the Path only when build runs, while stroke
 * settings go straight onto the Path at once. Every method returns the builder so calls chain, and
 * the order of the calls is the order in which the segments are drawn.
 */
package com.obletor.app.ui.util;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.shape.ArcTo;
import javafx.scene.shape.CubicCurveTo;
import javafx.scene.shape.HLineTo;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.PathElement;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.shape.StrokeLineJoin;
import javafx.scene.shape.VLineTo;

public class JavaFxPathBuilder {
    /**
     * Held apart from the Path until build, which hands them over in one addAll.
     */
    private final List<PathElement> elements = new ArrayList<>();
    private final List<String> styleClassList = new ArrayList<>();
    private final Path path = new Path();

    public JavaFxPathBuilder M(double x, double y) {
        elements.add(new MoveTo(x, y));

        return this;
    }

    /**
     * Relative move: x and y are offsets from the current point. For example, after M(10, 10),
     * m(5, -2) starts a new subpath at (15, 8).
     */
    public JavaFxPathBuilder m(double x, double y) {
        MoveTo move = new MoveTo(x, y);
        move.setAbsolute(false);

        elements.add(move);

        return this;
    }

    public JavaFxPathBuilder L(double x, double y) {
        elements.add(new LineTo(x, y));

        return this;
    }

    public JavaFxPathBuilder l(double x, double y) {
        LineTo lineTo = new LineTo(x, y);
        lineTo.setAbsolute(false);

        elements.add(lineTo);

        return this;
    }

    /**
     * Absolute cubic Bezier: (x1, y1) and (x2, y2) are the two control points and (x, y) is the
     * end point.
     */
    public JavaFxPathBuilder C(double x1, double y1, double x2, double y2, double x, double y) {
        CubicCurveTo bezierCurve = new CubicCurveTo();
        bezierCurve.setControlX1(x1);
        bezierCurve.setControlY1(y1);
        bezierCurve.setControlX2(x2);
        bezierCurve.setControlY2(y2);
        bezierCurve.setX(x);
        bezierCurve.setY(y);

        elements.add(bezierCurve);

        return this;
    }

    /**
     * Same as C, but all six coordinates, control points included, are offsets from the segment's
     * start point.
     */
    public JavaFxPathBuilder c(double x1, double y1, double x2, double y2, double x, double y) {
        CubicCurveTo bezierCurve = new CubicCurveTo();
        bezierCurve.setControlX1(x1);
        bezierCurve.setControlY1(y1);
        bezierCurve.setControlX2(x2);
        bezierCurve.setControlY2(y2);
        bezierCurve.setX(x);
        bezierCurve.setY(y);
        bezierCurve.setAbsolute(false);

        elements.add(bezierCurve);

        return this;
    }

    /**
     * Elliptical arc to (x, y) with radii rx and ry, the ellipse turned by rotation degrees.
     * largeArc picks the longer of the two candidate arcs, and sweep picks the positive-angle
     * direction.
     */
    public JavaFxPathBuilder A(double rx, double ry, double rotation, boolean largeArc, boolean sweep, double x, double y) {
        ArcTo arcTo = new ArcTo();
        arcTo.setRadiusX(rx);
        arcTo.setRadiusY(ry);
        arcTo.setXAxisRotation(rotation);
        arcTo.setLargeArcFlag(largeArc);
        arcTo.setSweepFlag(sweep);
        arcTo.setX(x);
        arcTo.setY(y);

        elements.add(arcTo);

        return this;
    }

    public JavaFxPathBuilder a(double rx, double ry, double rotation, boolean largeArc, boolean sweep, double x, double y) {
        ArcTo arcTo = new ArcTo();
        arcTo.setRadiusX(rx);
        arcTo.setRadiusY(ry);
        arcTo.setXAxisRotation(rotation);
        arcTo.setLargeArcFlag(largeArc);
        arcTo.setSweepFlag(sweep);
        arcTo.setX(x);
        arcTo.setY(y);
        arcTo.setAbsolute(false);

        elements.add(arcTo);

        return this;
    }

    public JavaFxPathBuilder H(double x) {
        elements.add(new HLineTo(x));

        return this;
    }

    /**
     * Relative horizontal line: x is a distance, so h(-4) from (15, 8) ends at (11, 8) with y
     * unchanged.
     */
    public JavaFxPathBuilder h(double x) {
        HLineTo hLineTo = new HLineTo(x);
        hLineTo.setAbsolute(false);

        elements.add(hLineTo);

        return this;
    }

    public JavaFxPathBuilder V(double y) {
        elements.add(new VLineTo(y));

        return this;
    }

    public JavaFxPathBuilder v(double y) {
        VLineTo vLineTo = new VLineTo(y);
        vLineTo.setAbsolute(false);

        elements.add(vLineTo);

        return this;
    }

    /**
     * Unlike the path commands, stroke settings are written to the Path immediately, so they take
     * effect whether called before or after build.
     */
    public JavaFxPathBuilder strokeWidth(double strokeWidth) {
        path.setStrokeWidth(strokeWidth);
        return this;
    }

    public JavaFxPathBuilder strokeLineCap(StrokeLineCap lineCap) {
        path.setStrokeLineCap(lineCap);
        return this;
    }

    public JavaFxPathBuilder strokeLineJoin(StrokeLineJoin lineJoin) {
        path.setStrokeLineJoin(lineJoin);
        return this;
    }

    public JavaFxPathBuilder addStyleClass(String styleClass) {
        styleClassList.add(styleClass);

        return this;
    }

    public static JavaFxPathBuilder builder() {
        return new JavaFxPathBuilder();
    }

    /**
     * Appends the collected elements and style classes to the one Path this builder owns and
     * returns it. A second call appends the same lists again and returns the same Path.
     */
    public Path build() {
        path.getElements().addAll(elements);
        path.getStyleClass().addAll(styleClassList);

        return path;
    }
}
