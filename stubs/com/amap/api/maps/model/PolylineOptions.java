/*
 * Stand-in for the AMap 3D map SDK, a native renderer that cannot load here: a model class.
 */
package com.amap.api.maps.model;

/**
 * Stores the dotted-line, join and cap settings that Polyline reads back; the setters only store
 * values and check nothing.
 */
public class PolylineOptions {

    public enum LineJoinType {
        LineJoinBevel, LineJoinMiter, LineJoinRound
    }

    public enum LineCapType {
        LineCapButt, LineCapSquare, LineCapArrow, LineCapRound
    }

    boolean dottedLine;
    int dottedLineType;
    LineJoinType joinType = LineJoinType.LineJoinBevel;
    LineCapType capType = LineCapType.LineCapButt;

    public PolylineOptions setDottedLine(boolean dotted) {
        dottedLine = dotted;
        return this;
    }

    public PolylineOptions setDottedLineType(int type) {
        dottedLineType = type;
        return this;
    }

    public PolylineOptions lineJoinType(LineJoinType type) {
        joinType = type;
        return this;
    }

    public PolylineOptions lineCapType(LineCapType type) {
        capType = type;
        return this;
    }
}
