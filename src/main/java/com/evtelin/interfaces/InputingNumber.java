package com.evtelin.interfaces;

/**
 * Told the position of a tapped number cell.
 */
public interface InputingNumber {
    void setNumber(int position);
}
