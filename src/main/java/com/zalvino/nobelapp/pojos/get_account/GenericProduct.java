/*
 * Empty base type shared by the product classes.
 */
package com.zalvino.nobelapp.pojos.get_account;

public class GenericProduct {
}
