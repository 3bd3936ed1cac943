/* Stand-in for the report server's name space of parameters held in a map. */
package com.fr.base;

import java.util.Map;

public class ParameterMapNameSpace {
    private final Map<?, ?> map;

    private ParameterMapNameSpace(Map<?, ?> map) {
        this.map = map;
    }

    public static ParameterMapNameSpace create(Map<?, ?> map) {
        return new ParameterMapNameSpace(map);
    }

    public boolean containsName(String name) {
        return map.containsKey(name);
    }

    public Object getVariable(String name) {
        return map.get(name);
    }
}
