package com.bralerix.model;

/** The data of a server answer that carries none. */
public class Empty {
}
