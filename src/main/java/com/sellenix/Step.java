/*
 * Holds one step of a tutorial: its id, its tutorial's id, its text and an image string, all set
 * once by the constructor. Being Serializable lets it go into Intent extras.
 */
package com.sellenix;

import java.io.Serializable;

public class Step implements Serializable {
    private int id;
    private int tutorial_id;
    private String text;
    private String image;

    Step(int idx, int tutorial_idx, String textx, String imagex){
        id=idx;
        tutorial_id = tutorial_idx;
        text = textx;
        image = imagex;
    }
    public int getId() {
        return id;
    }
    public int getTutorial_id() {
        return tutorial_id;
    }
    public String getText() {
        return text;
    }
    public String getImage() {
        return image;
    }
}
