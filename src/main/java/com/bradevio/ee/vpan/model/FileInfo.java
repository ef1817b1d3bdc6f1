/*
 * Empty abstract type with no fields or methods, so it cannot be instantiated directly.
 */
package com.bradevio.ee.vpan.model;

public abstract class FileInfo {

}
