/*
 * Sends all log4j root output to one file under the app's external files directory.
 */
package com.fennovel.app.common;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

import java.io.IOException;

/** log4j 写到外部文件目录的 log/app.log */
public class ConfigureLog4J {
    public void configure() {
        Logger root = Logger.getRootLogger();
        try {
            // Appenders are removed first, so if creating the file appender throws, the root
            // logger is left with none.
            root.removeAllAppenders();
            root.addAppender(new FileAppender(new PatternLayout("%d %-5p %c - %m%n"), FileUtil.getExternalAppFilesPath() + "/log/app.log"));
        } catch (IOException e) {
            LogUtil.e("ConfigureLog4J", e.toString());
        }
    }
}
