package com.misator.ame.installing.itfc.model;

/**
 * Operating system of a node; the names are the OSType values of the templates.
 */
public enum OsType {
    Linux,
    Windows
}
