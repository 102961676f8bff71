/*
 * Lets a view be switched into or out of an error state.
 */
package com.calrira.android.interfaces;

public interface IViewError {

    void setError(boolean hasError);
}
