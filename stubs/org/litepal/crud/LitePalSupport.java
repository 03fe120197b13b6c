package org.litepal.crud;

// Stands in for LitePal's ORM base class (org.litepal.crud.LitePalSupport). Nothing in the app is
// ever saved through LitePal, so there is nothing to hand on to.

public abstract class LitePalSupport {
}
