/*
 * Declares an empty class with no fields or methods.
 */
package com.ms.engage.reactactivity;

public class RoosterReactPackage{
}
