/*
 * Turns touch gestures of up to two fingers into matrix changes. For each finger, the last
 * position is kept in mSrc, at pointer index × 2. On each move, setPolyToPoly maps the old points
 * to the new ones, post-concatenates that change onto the caller's matrix and reports it. One
 * point gives a pure move; two give move, scale and rotation.
 */
package com.example.indoormapview.mapview;

import android.graphics.Matrix;
import android.view.MotionEvent;

/**
 * Applies one-finger drags and two-finger pinch/rotate gestures to a matrix and reports each change.
 */
public class MatrixGestureDetector {

    public interface OnMatrixChangeListener {
        void onChange(Matrix matrix);
    }

    private final Matrix mMatrix;
    private final Matrix mTemp = new Matrix();
    private final OnMatrixChangeListener mListener;
    private final float[] mSrc = new float[4];
    private final float[] mDst = new float[4];
    private int mCount;

    public MatrixGestureDetector(Matrix matrix, OnMatrixChangeListener listener) {
        this.mMatrix = matrix;
        this.mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Events with three or more pointers are not handled and return false.
        if (event.getPointerCount() > 2) {
            return false;
        }
        int action = event.getActionMasked();
        int index = event.getActionIndex();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Pointer index i uses slots 2i and 2i + 1, so only indices 0 and 1 fit.
                int idx = index * 2;
                mSrc[idx] = event.getX(index);
                mSrc[idx + 1] = event.getY(index);
                mCount++;
                break;
            case MotionEvent.ACTION_MOVE:
                // Slots of absent pointers keep their old values.
                System.arraycopy(mSrc, 0, mDst, 0, mSrc.length);
                for (int i = 0; i < mCount; i++) {
                    idx = i * 2;
                    mDst[idx] = event.getX(i);
                    mDst[idx + 1] = event.getY(i);
                }
                mTemp.setPolyToPoly(mSrc, 0, mDst, 0, mCount);
                // postConcat applies the change after the existing transform, so it acts in screen
                // coordinates.
                mMatrix.postConcat(mTemp);
                if (mListener != null) {
                    mListener.onChange(mMatrix);
                }
                // The new positions become the baseline for the next move.
                System.arraycopy(mDst, 0, mSrc, 0, mDst.length);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (index == 0) {
                    // the second finger, if any, becomes the only one
                    mSrc[0] = mSrc[2];
                    mSrc[1] = mSrc[3];
                }
                mCount--;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel forgets all pointers.
                mCount = 0;
                break;
        }
        return true;
    }
}
