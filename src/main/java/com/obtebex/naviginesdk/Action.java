package com.obtebex.naviginesdk;

import java.util.ArrayList;
import java.util.List;

/**
 * An Action is textual or image content linked to a set of beacons
 */
public class Action {
    /**
     * Action ID
     */
    public int id = 0;

    /**
     * Action frequency
     */
    public int frequency = 0;

    /**
     * Action priority
     */
    public int priority = 0;

    /**
     * A flag indicating if the Action is active or not
     */
    public boolean active = false;

    /**
     * Action image
     */
    public String image = "";

    /**
     * Action title
     */
    public String title = "";

    /**
     * Action content
     */
    public String content = "";

    /**
     * A list of beacons associated with the Action
     */
    public List<Beacon> beacons = new ArrayList<Beacon>();

    public Action() {
    }

    /**
     * Action copy constructor
     */
    public Action(Action obj) {
        id = obj.id;
        frequency = obj.frequency;
        priority = obj.priority;
        active = obj.active;
        image = obj.image;

        title = obj.title;
        content = obj.content;

        // Each beacon is copied, so changes to the copy's beacons leave the source untouched.
        // Strings are shared references, and String is immutable.
        for (int i = 0; i < obj.beacons.size(); i++) {
            beacons.add(new Beacon(obj.beacons.get(i)));
        }
    }
}
