package jApp;

import javax.swing.event.ChangeListener;

/**
 * Interface describing a value which can be set or fetched for
 * presentation to the user perhaps doing verification.
 *
 * Some variables may be observable and change under the control
 * of the application, others may not.
 *
 */
public interface ValueInterface {

    /** Indicates that a value is valid and needs no further checking. */
    public static final int VALUE_VALID = 0;

    /** Indicates whether this variable is enabled for display and modification or not. */ public boolean isEnabled ();
    /** Returns the number of boxes to be shown for variable editing. Is usually 1. */ public int numberOfValues ();

    /** Set the new value of the variable. */ public void setValue (Object newValue);
    /** Retrieve the current value of a variable. */ public Object getValue ();

    /** Checks if the given value is valid, returning an error code or VALUE_VALID. */ public int validate (Object newValue);
    /** Show an alert dialog for the given error code returned by validate. */ public void showAlertDialog (int errorCode, Unit unit);

    /** Add a change listener to this value - it's notified when the value or the enabled state changes. */ public void addChangeListener (ChangeListener listener);
    /** Remove a change listener from this value. */ public void removeChangeListener (ChangeListener listener);

}
