package com.sohu.commonadsdk.tracking.expose;

/**
 * Stand-in for the maker's tracking SDK, which can't be had: the values its callers use.
 */
public enum Plugin_ExposeAction {
    EXPOSE_SHOW, EXPOSE_CLICK
}
