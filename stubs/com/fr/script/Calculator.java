/* Stand-in for the report server's formula calculator: only its stack of name spaces. */
package com.fr.script;

import com.fr.base.ParameterMapNameSpace;

import java.util.ArrayList;
import java.util.List;

public class Calculator {
    private final List<ParameterMapNameSpace> nameSpaces = new ArrayList<ParameterMapNameSpace>();

    public static Calculator createCalculator() {
        return new Calculator();
    }

    public void pushNameSpace(ParameterMapNameSpace nameSpace) {
        nameSpaces.add(nameSpace);
    }

    /**
     * The value of the name in the name spaces, the last pushed first; null when none holds it.
     */
    public Object resolveVariable(String name) {
        for (int i = nameSpaces.size() - 1; i >= 0; i--) {
            if (nameSpaces.get(i).containsName(name)) {
                return nameSpaces.get(i).getVariable(name);
            }
        }
        return null;
    }
}
