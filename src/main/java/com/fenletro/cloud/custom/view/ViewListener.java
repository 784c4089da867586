/*
 * Callback interface with a single method for reporting a view click.
 */
package com.fenletro.cloud.custom.view;

public interface ViewListener {
    public void OnViewClick();
}
