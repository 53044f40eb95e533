package com.tallavan.elements;

/**
 * Plug-in view of the shape tree: a shape with its child elements (none for plain shapes).
 */
public interface Element
{
    Iterable<Element> getElements();

    long countElements();
}
