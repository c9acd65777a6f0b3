/*
 * Unpacks a flat integer array into seven named int fields by fixed index position.
 */
package org.libsdl.app;

public class Codeconfig {
    public int width;
    public int height;
    public int fps;
    public int kbrate;
    public int colorRange;
    public int coderFormat;
    public int colorFormat;
    public int[] configArray;

    public Codeconfig(int[] config) {
        configArray = config;

        // Reads indices 0 to 6, so the array must hold at least seven entries.
        width=config[0];
        height=config[1];
        fps=config[2];
        kbrate=config[3];

        colorRange=config[4];
        coderFormat=config[5];
        colorFormat=config[6];
    }
}
