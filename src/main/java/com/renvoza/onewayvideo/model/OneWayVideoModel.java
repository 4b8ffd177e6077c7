/*
 * Declares an empty model class with no fields or methods.
 */
package com.renvoza.onewayvideo.model;

public class OneWayVideoModel {
}
