/*
 * Plain holder pairing an integer id with a name.
 */
package org.qtproject.qt5.android.bindings;

public class GameDeviceInfo {
    public int id;
    public String name;
}
