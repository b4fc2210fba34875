package com.misator.ame.installing.itfc.model;

/**
 * Kind of a software package; the names are the Provider values of the templates.
 */
public enum ProviderType {
    /** a package installed by its own commands */
    unknown,
    /** an rpm package */
    rpm,
    /** an msi package */
    msi
}
