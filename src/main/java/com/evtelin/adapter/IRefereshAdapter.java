/*
 * Lets a caller hand an adapter a new list of any element type.
 */
package com.evtelin.adapter;

import java.util.List;

public interface IRefereshAdapter {
        void updateData(List<?> dataset);
}
