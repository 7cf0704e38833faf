/*
 * Declares an empty class with no members.
 */
package com.belvotor.mymodelsqlite;

public class Shell {
}
