/*
 * Plugin value holding the integer format code for schedule output.
 */
package com.fr.fs.fun;

/**
 * 插件接口: 定时调度输出文件的格式
 */
public interface OutputFormatProcessor {
    int getFormat();

    void setFormat(int format);
}
