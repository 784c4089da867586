/*
 * Abstract base with no methods, holding static package-private type number and type name fields.
 */
package com.fenletro.mcore;

public abstract class pack_data {

    static int __type_magic;
    static String __type_name;

}
