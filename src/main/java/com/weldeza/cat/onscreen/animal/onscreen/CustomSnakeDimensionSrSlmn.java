/*
 * Mutable width and height pair; the constructor takes width first and height second, the reverse
 * of the field order, and the setters overwrite either value.
 */
package com.weldeza.cat.onscreen.animal.onscreen;

public class CustomSnakeDimensionSrSlmn {

    private int snakeHeight;
    private int snakeWidth;



    public CustomSnakeDimensionSrSlmn(int width, int height){
        this.snakeHeight = height;
        this.snakeWidth = width;
    }

    public int getSnakeHeight() {
        return snakeHeight;
    }

    public void setSnakeHeight(int snakeHeight) {
        this.snakeHeight = snakeHeight;
    }

    public int getSnakeWidth() {
        return snakeWidth;
    }

    public void setSnakeWidth(int snakeWidth) {
        this.snakeWidth = snakeWidth;
    }
}
