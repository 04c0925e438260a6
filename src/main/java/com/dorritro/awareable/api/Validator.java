/*
 * Empty class with no fields or methods; it carries no state.
 */
package com.dorritro.awareable.api;

public class Validator {
}
