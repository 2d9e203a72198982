/*
 * Plain pair of a string key and value, both null until set.
 */
package ums.model;

public class KeyValue {
    public String key;
    public String value;
}
