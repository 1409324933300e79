package sv.graph;

import java.io.Serializable;

/**
 * An interaction with a graph window that is passed on to collaborators:
 * type -1 tile, -2 iconify, -3 de-iconify (whole desktop), 10 select,
 * 20 zoom and 22 whiteboard (the graph at row, column).
 */
public class Interaction implements Serializable {
    private static final long serialVersionUID = 2861740023375829314L;
    private int type = 0;
    private int row = 0;
    private int column = 0;
    private double translateX = 0;                  //translation of a zoom, as passed to Fx.translate
    private double translateY = 0;
    private double[] zoom = {1.0, 1.0};             //zoom factors, as passed to Fx.zoom

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Set the row and column of the graph the interaction applies to.
     */
    public void setLocation(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public void setTranslate(double translateX, double translateY) {
        this.translateX = translateX;
        this.translateY = translateY;
    }

    public double getTranslateX() {
        return translateX;
    }

    public double getTranslateY() {
        return translateY;
    }

    public void setZoom(double[] zoom) {
        this.zoom = zoom;
    }

    public double[] getZoom() {
        return zoom;
    }
}
