/*
 * Keeps a static name-to-Mode registry that the static block fills with "web" and
 * "socket_hexc_hexe_m1". Each Mode holds a dotted unique path split into segments, e.g.
 * "data.error" into {"data", "error"}, plus a unique type that is "String" by default and "HEX"
 * for the socket mode.
 */
package com.welbera.proto.mode;

import java.util.HashMap;

public class Mode {
    /**
     * Registering a name again replaces the earlier mode; getByName gives null for unknown names,
     * and setName does not rekey an existing entry.
     */
    private static HashMap<String, Mode> modes = new HashMap<>();

    private String name;
    private String[] unique;
    private String uniqueType = "String";

    static {
        regMode(new Mode("web", "url"));

        Mode socket = new Mode("socket_hexc_hexe_m1", "data.error");
        socket.setUniqueType("HEX");
        regMode(socket);
    }

    public static void regMode(Mode mode) {
        modes.put(mode.name, mode);
    }

    public static Mode getByName(String name) {
        return modes.get(name);
    }

    public Mode(String name, String unique) {
        this.name = name;
        this.unique = unique.split("\\.");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getUnique() {
        return unique;
    }

    public void setUnique(String unique) {
        this.unique = unique.split("\\.");
    }

    public String getUniqueType() {
        return uniqueType;
    }

    public void setUniqueType(String uniqueType) {
        this.uniqueType = uniqueType;
    }
}
