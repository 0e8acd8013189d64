/*
 * Adds nothing to IndividualObject; its type alone sets IS_SPEAKER when the detail screen opens.
 */
package com.jalralor.showcase.obj;

public class Speaker extends IndividualObject {
}
