package com.belvotor.mymodelsqlite;

/**
 * Has no members.
 */
public class mymodel_decode {

} // fin class
