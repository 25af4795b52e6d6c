/*
 * A plain pair of strings, a label and its value, with no behaviour.
 */
package com.wellaren.model;

public class LabelValue {
    public String label;
    public String value;
}
