/*
 * Holds a tutorial's id, title, difficulty and Step list, each set once by the constructor.
 * getSteps returns the list object that was passed in, and unlike Step this class is not
 * Serializable.
 */
package com.sellenix;

import java.util.List;

public class Tutorial {
    private int id;
    private String title;
    private String difficulty;
    private List<Step> steps;
    Tutorial(int idx, String titlex, String difficultyx, List<Step> stepsx){
        id = idx;
        title = titlex;
        difficulty = difficultyx;
        steps = stepsx;
    }
    public List<Step> getSteps() {
        return steps;
    }
    public int getId() {
        return id;
    }
    public String getTitle() {
        return title;
    }
    public String getDifficulty() {
        return difficulty;
    }
}
