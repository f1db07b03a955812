/*
 * Defines a class in the manager package with no fields, constructors or methods.
 */
package com.galveno.visual_third.manager;

public class FileDownloader {
}
