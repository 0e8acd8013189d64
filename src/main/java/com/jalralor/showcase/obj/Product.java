package com.jalralor.showcase.obj;

/**
 * A product an exhibitor shows; only listed by type so far.
 */
public class Product {
}
