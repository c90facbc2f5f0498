/*
 * Declares a class with no fields, constructors or methods of its own.
 */
package com.alnora.scqcs.service;

public class BaiduLocation
{
}
