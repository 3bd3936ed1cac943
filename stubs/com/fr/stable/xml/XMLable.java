/* Stand-in for the report server's XML object type: read, written and cloned. */
package com.fr.stable.xml;

public interface XMLable extends XMLReadable, XMLWriter, Cloneable {
    Object clone() throws CloneNotSupportedException;
}
