/*
 * Gives a corner-radius shape rounded ends. The radius is half the height for HORIZON or half the
 * width for VERTICAL, and a four-bit mask picks which corners get it. Both are recomputed, and the
 * path rebuilt, on every resize.
 */
package com.mitato.lib_core.widget.graphics.shape;

import unnamed.CornerRadiusShape;

public class RoundEdgeShape extends CornerRadiusShape {



    public enum Direction{HORIZON, VERTICAL}

    private Direction direction;
    private int edges;


    public RoundEdgeShape(Direction direction, int edges) {
        super(0f);

        this.direction = direction;
        this.edges = edges;
        updateRadii();
        buildPath();
    }

    private void updateRadii() {
        // With edges 5 (bits 1 and 4), only topLeft and bottomLeft are rounded, which caps the
        // left end.
        float radius  = 0;
        switch (direction) {
            case HORIZON:
                radius = getHeight() / 2f;
                break;
            case VERTICAL:
                radius = getWidth() / 2f;
                break;
        }
        // each bit of edges enables one corner
        topLeft = (edges & 1)> 0 ? radius : 0;
        topRight = (edges & 2)> 0 ? radius : 0;
        bottomLeft = (edges & 4)> 0 ? radius : 0;
        bottomRight = (edges & 8)> 0 ? radius : 0;

    }


    @Override
    protected void onResize(float width, float height) {
        updateRadii();
        buildPath();
    }


}
