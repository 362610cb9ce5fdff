package com.obtebex.naviginesdk;

/**
 * Route event type
 */
public class RouteEvent
{
    public static final int    TURN_LEFT    = 1;
    
    public static final int    TURN_RIGHT   = 2;
    
    public static final int    TRANSITION   = 3;
    
    /**
     * One of event's types: TURN_LEFT, TURN_RIGHT or TRANSITION
     */
	public int    type  = 0;
    
	public int    value = 0;
    
	/**
     * Distance to the event
     */
	public float  distance = 0.0f;
	
    public RouteEvent() {}
    
	/**
	 * Copies all three fields, including type, so the copy is valid exactly when the source is.
	 */
	public RouteEvent(RouteEvent source)
    {
		type     = source.type;
		value    = source.value;
		distance = source.distance;
	}
    
	/**
	 * Only the three declared types are valid; the default type 0 is not.
	 */
	public boolean isValid()
    {
        return (type == TURN_LEFT ||
                type == TURN_RIGHT ||
                type == TRANSITION);
    }
};
