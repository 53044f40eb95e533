package com.tallavan.elements;

/**
 * Plug-in view of a shape.
 */
public interface Element
{
}
