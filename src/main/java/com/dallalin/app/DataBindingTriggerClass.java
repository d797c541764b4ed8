package com.dallalin.app;

/**
 * This empty class is used to trigger android data binding class generation.
 *
 */
public class DataBindingTriggerClass {
  // No code, dummy empty class that triggers compilation of data binding classes.
}
