/*
 * Stand-in for the report server's XML writer: elements, attributes and text written as they
 * come, escaped. The first element gets the settings file version (see XMLVersion).
 */
package com.fr.stable.xml;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

public class XMLPrintWriter {
    private final PrintWriter out;
    private final Deque<String> open = new ArrayDeque<String>();
    private boolean startOpen;
    private boolean rootWritten;

    private XMLPrintWriter(PrintWriter out) {
        this.out = out;
        out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    }

    public static XMLPrintWriter create(OutputStream out) {
        return new XMLPrintWriter(new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8)));
    }

    public XMLPrintWriter startTAG(String name) {
        closeStart();
        out.print("<" + name);
        open.push(name);
        startOpen = true;
        if (!rootWritten) {
            rootWritten = true;
            attr("xmlVersion", XMLVersion.CURRENT);
        }
        return this;
    }

    public XMLPrintWriter attr(String name, String value) {
        if (value != null) {
            out.print(" " + name + "=\"" + escape(value) + "\"");
        }
        return this;
    }

    public XMLPrintWriter attr(String name, int value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, long value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, boolean value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter textNode(String text) {
        closeStart();
        if (text != null) {
            out.print(escape(text));
        }
        return this;
    }

    public XMLPrintWriter end() {
        String name = open.pop();
        if (startOpen) {
            out.print("/>");
            startOpen = false;
        } else {
            out.print("</" + name + ">");
        }
        return this;
    }

    public void close() {
        out.flush();
        out.close();
    }

    private void closeStart() {
        if (startOpen) {
            out.print(">");
            startOpen = false;
        }
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
