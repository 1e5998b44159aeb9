/*
 * Declares a class in this package with no fields or methods.
 */
package com.hk.alsalia.m6ews;

public class EwsUpConfirmActivity
{

}
