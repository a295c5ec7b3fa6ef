/*
 * Stores a tutorial id and, when the first optional flag is true, notifies observers with no
 * argument after storing it.
 */
package com.zalvino.nobelapp.pojos.views;

import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

public class TutorialModel extends SimpleObservable<TutorialModel>{

    private int tutorialToLoad;

    public int getTutorialToLoad() {
        return tutorialToLoad;
    }

    public void setTutorialToLoad(int tutorialToLoad, boolean... notifyOnChange) {
        this.tutorialToLoad = tutorialToLoad;
        if (notifyOnChange.length > 0 && notifyOnChange[0])
            this.notifyObservers();
    }


}
