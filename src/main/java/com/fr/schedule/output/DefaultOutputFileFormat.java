package com.fr.schedule.output;

import com.fr.fs.fun.OutputFormatProcessor;

/**
 * The output file format used when no plugin gives one: the format's number alone.
 */
public class DefaultOutputFileFormat implements OutputFormatProcessor {
    private int format;

    public int getFormat() {
        return format;
    }

    public void setFormat(int format) {
        this.format = format;
    }
}
